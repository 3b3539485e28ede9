/*
 * Feeds a language spinner, rendering each LanguageSpinnerChoice as a flag from
 * DriverLocaleHelper.flagFor followed by its label. The closed spinner and its dropdown both go
 * through bindView with the same row layout.
 */
package com.sysanex.driverapp.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.sysanex.driverapp.R
import com.sysanex.driverapp.settings.DriverLocaleHelper

class LanguageSpinnerAdapter(
    context: Context,
    private val choices: List<LanguageSpinnerChoice>,
) : ArrayAdapter<LanguageSpinnerChoice>(context, R.layout.item_language_spinner_row, choices) {
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View = bindView(position, convertView, parent)

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View = bindView(position, convertView, parent)

    private fun bindView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        // A recycled row is reused when given. Both getView and getDropDownView build this same
        // layout, so the text view lookup below finds its target either way.
        val row =
            convertView ?: LayoutInflater.from(context).inflate(R.layout.item_language_spinner_row, parent, false)
        val choice = choices[position]
        row.findViewById<TextView>(R.id.textLanguageSpinnerItem).text =
            "${DriverLocaleHelper.flagFor(choice.tag)} ${choice.label}"
        return row
    }
}
