/*
 * Shows one post's title and content, taken from the Serializable PostModel that the caller put in
 * the intent under "postModel".
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalrenix.mcpe.minecraft.rainimator.skins.R
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.PostModel
import kotlinx.android.synthetic.main.activity_detail.*

class DetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // The cast is non-null, so starting this screen without that extra throws.
        val postModel = intent.getSerializableExtra("postModel") as PostModel
        txtTitle.text = postModel.title
        txtContent.text = postModel.content
    }
}
