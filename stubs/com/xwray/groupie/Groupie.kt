// Stand-in for the Groupie library, which no registry here serves: a RecyclerView adapter over a
// list of items, with only the members this app calls.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

abstract class Item<VH : ViewHolder> {
    abstract fun getLayout(): Int
    abstract fun bind(viewHolder: VH, position: Int)
}

class GroupAdapter<VH : ViewHolder> : RecyclerView.Adapter<ViewHolder>() {
    private val items = ArrayList<Item<ViewHolder>>()
    private var onItemClickListener: ((Item<ViewHolder>, View) -> Unit)? = null

    fun add(item: Item<ViewHolder>) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun removeGroup(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun getItem(position: Int) = items[position]
    fun setOnItemClickListener(listener: (Item<ViewHolder>, View) -> Unit) { onItemClickListener = listener }
    override fun getItemCount() = items.size
    override fun getItemViewType(position: Int) = items[position].getLayout()
    /**
     * Every row gets a plain ViewHolder here, whereas Groupie asks the item for its view type to
     * build its own holder through createViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        item.bind(holder, position)
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(item, it) }
    }
}
