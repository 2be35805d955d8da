/*
 * Lists Category names in a RecyclerView and supports a case-insensitive substring search. dataSet
 * holds the full list and filteredSet the visible subset. setData copies all of dataSet, filter
 * narrows the subset, and deleteFilter restores it, while a tap on a row goes to the optional
 * listener.
 */
package org.velvalio.vsmart.module.shelf.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.shelf.model.Category

class CategoryAdapter(var dataSet: ArrayList<Category>, var listener: CategoryAdapterListener?)
    : RecyclerView.Adapter<CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val v = LayoutInflater.from(parent.context).
            inflate(R.layout.bookcategory_item, parent, false)
        return CategoryViewHolder(v)
    }

    override fun getItemCount(): Int {
        return filteredSet.size
    }

    /**
     * Empty until setData runs, so no rows show before that.
     */
    var filteredSet: ArrayList<Category> = ArrayList()

    fun setData(data: ArrayList<Category>) {
        this.dataSet = data
        filteredSet.clear()
        filteredSet.addAll(dataSet)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {

        var item = filteredSet[position]
        holder.name?.text = item.name

        // Each bind sets a new listener that captures this position's item, so a recycled view
        // reports the category it currently shows.
        holder.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.itemClicked(item)
            }
        })
    }


    /**
     * Both sides are lowercased, so the filter Sci keeps a name science, and an empty filter keeps
     * every item. Every name must be non-null, since !! throws otherwise.
     */
    fun filter(filter: String) {
        filteredSet.clear()

        for(item in dataSet) {
            if(filter.toLowerCase() in item.name!!.toLowerCase()) {
                filteredSet.add(item)
            }
        }
        notifyDataSetChanged()
    }

    fun deleteFilter() {
        filteredSet.clear()
        filteredSet.addAll(dataSet)
        notifyDataSetChanged()
    }


}
