/*
 * Shows a list of strings in a spinner, keeping its own data list rather than the ArrayAdapter's
 * internal one, which the base constructor leaves empty. Count, item lookup and both row views
 * read from data, and setList swaps that list. The closed spinner uses text_spinner_row and the
 * open list uses text_spinner_row_item, each reusing convertView when given.
 */
package org.velvalio.vsmart.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import org.velvalio.vsmart.R

class TextSpinnerAdapter(context: Context, val resource: Int, var data: ArrayList<String>) : ArrayAdapter<String>(context, resource) {

    fun setList(data: ArrayList<String>) {
        // Replacing the reference alone does not redraw; the following notify makes the spinner
        // ask getCount and the rows again.
        this.data = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): String {
        return data[position]
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var view = convertView

        if (view == null) {
            view = mInflater.inflate(R.layout.text_spinner_row_item, null)
        }
        val tvRowItem = view?.findViewById<TextView>(R.id.tvRowItem)
        tvRowItem?.text = data[position]
        // Non-null here: either the recycled convertView or the freshly inflated row.
        return view!!
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = mInflater.inflate(R.layout.text_spinner_row, null)
        }
        val tvRowLabel = view?.findViewById<TextView>(R.id.tvRowLabel)
        tvRowLabel?.text = data[position]
        return view!!
    }
}
