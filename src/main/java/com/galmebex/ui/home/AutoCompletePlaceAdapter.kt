/*
 * Shows place autocomplete predictions as a list of single-text rows and reports a tapped
 * prediction to the outer click listener. The adapter hands itself to each PlaceViewHolder as its
 * OnViewClickListener. A row tap goes through onClickPerform to onViewClick, which looks up the
 * prediction by position and forwards it with the parent and the clicked view.
 */
package com.galmebex.ui.home

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.galmebex.R
import com.galmebex.extension.inflateView
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class AutoCompletePlaceAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener)
    : BaseRecyclerViewAdapter<AutocompletePrediction, BaseRecyclerViewHolder<AutocompletePrediction>>(context,
    onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<AutocompletePrediction> {
        return PlaceViewHolder(parent.inflateView(R.layout.layout_loc_item_view), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<AutocompletePrediction>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class PlaceViewHolder(view: View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<AutocompletePrediction>(view, onViewClickListener) {

        private lateinit var textTitle: TextView
        /**
         * One bold span per holder, reused on every bind.
         */
        private val styleSpan = StyleSpan(Typeface.BOLD)

        init {
            textTitle = view.findViewById(R.id.text_title)

            view.setOnClickListener {
                onClickPerform(it)
            }
        }

        override fun onBindViewHolder(item: AutocompletePrediction, position: Int) {
            // getFullText marks the matched characters with the span, but toString drops spans, so
            // the row shows plain text.
            val title = item.getFullText(styleSpan).toString()
            textTitle.text = title

            // The same full text is used only for the log line, together with the place type
            // names.
            val address = item.getFullText(styleSpan).toString()
            val placeTypes = getPlaceTypes(item.placeTypes)
            Log.d("Places", "####Address - $address -> $placeTypes")
        }

        /**
         * Appends each name followed by a comma and a space, so RESTAURANT then FOOD gives
         * "RESTAURANT, FOOD, " and an empty list gives an empty string.
         */
        private fun getPlaceTypes(list: List<Place.Type>): String {
            var typeNames = ""

            for (placeType in list) {
                typeNames += placeType.name + ", "
            }

            return typeNames
        }
    }
}
