/*
 * Holds the folder icon and name views of one category row. CategoryAdapter writes only name, and
 * each view is null if its id is missing.
 */
package org.velvalio.vsmart.module.shelf.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.velvalio.vsmart.R

class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var icon: ImageView? = itemView.findViewById(R.id.ivFolderIcon)
    var name: TextView? = itemView.findViewById(R.id.tvCategoryName)
}
