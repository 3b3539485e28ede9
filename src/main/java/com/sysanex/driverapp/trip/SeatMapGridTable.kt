/*
 * Builds a seat picker view. The cells are laid out in a TableLayout spanning the bounding box of
 * their grid coordinates, inside a vertical ScrollView nested in this horizontal scroll view, so
 * large layouts scroll both ways. Each grid position gets a fixed-size child: missing positions
 * and aisles become transparent placeholders, while drivers and seats become rounded labelled
 * tiles. Only seats listed in freeSlots that are assignable and unoccupied become clickable.
 * Tapping one stores its number in selectedSlot and restyles all clickable seats so that only the
 * chosen one shows the thick primary-colour border. With no cells, a message replaces the grid.
 */
package com.sysanex.driverapp.trip

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.R as MaterialR
import com.google.android.material.color.MaterialColors
import com.sysanex.driverapp.R

/**
 * Single [TableLayout] with fixed cell sizes.
 */
class SeatMapGridTable(
    context: Context,
    cells: List<SeatMapCell>,
    private val freeSlots: Set<Int>,
) : HorizontalScrollView(context) {

    /**
     * Null until a clickable seat is tapped; only that click handler sets it, and tapping the
     * selected seat again leaves it selected.
     */
    var selectedSlot: Int? = null
        private set

    /**
     * Clickable seat views by slot number, filled while the grid is built and walked on every
     * selection change; a repeated slot number keeps the last view.
     */
    private val cellBySlot = mutableMapOf<Int, TextView>()
    /**
     * Theme colorPrimary, with a fixed fallback colour when the attribute cannot be resolved.
     */
    private val primaryColor: Int =
        MaterialColors.getColor(context, MaterialR.attr.colorPrimary, 0xFF0000FF.toInt())

    private val wCell = dp(56f)
    private val hCell = dp(52f)
    private val padCell = dp(4f)
    private val cellGap = dp(CELL_GAP_DP)
    /**
     * Floored at 1 and 2 px, because the dp conversion truncates and could otherwise yield a
     * zero-width border on low-density screens.
     */
    private val strokeNormal = dp(1.5f).coerceAtLeast(1)
    private val strokeSelected = dp(3f).coerceAtLeast(2)
    private val corner = dp(12f).toFloat()

    /**
     * Converts dp to pixels and truncates toward zero; for example, 1.5dp at density 0.75 is
     * 1.125, which becomes 1.
     */
    private fun dp(v: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics).toInt()

    init {
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER

        val vScroll = ScrollView(context).apply {
            isVerticalScrollBarEnabled = false
            overScrollMode = OVER_SCROLL_NEVER
        }

        val table = TableLayout(context).apply {
            isStretchAllColumns = false
            isShrinkAllColumns = false
        }

        if (cells.isEmpty()) {
            vScroll.addView(
                TextView(context).apply {
                    setText(R.string.seat_map_unavailable)
                    setPadding(dp(16f), dp(24f), dp(16f), dp(24f))
                },
            )
        } else {
            // Bounding box of all coordinates; for example, rows 0..3 and columns 0..4 give a 4×5
            // table even when some positions have no cell.
            val minR = cells.minOf { it.gridRow }
            val maxR = cells.maxOf { it.gridRow }
            val minC = cells.minOf { it.gridColumn }
            val maxC = cells.maxOf { it.gridColumn }
            // Keyed by the string "row_column"; if two cells share coordinates, the later one
            // wins.
            val byCell = cells.associateBy { "${it.gridRow}_${it.gridColumn}" }

            for (r in minR..maxR) {
                val row = TableRow(context)
                for (c in minC..maxC) {
                    val cell = byCell["${r}_$c"]
                    val child: View = when {
                        // Filling gaps with placeholders keeps every row the same length, so
                        // columns stay aligned across rows.
                        cell == null || cell.isAisle -> makeEmptyCell()
                        else -> makeDataCell(cell)
                    }
                    // Every child gets the same fixed size plus a margin on each side, so
                    // neighbouring tiles sit two margins apart.
                    val lp = TableRow.LayoutParams(wCell, hCell).apply {
                        setMargins(cellGap, cellGap, cellGap, cellGap)
                    }
                    row.addView(child, lp)
                }
                table.addView(row)
            }

            // Wrapping the table centres it horizontally when it is narrower than the scroll
            // viewport.
            val centered = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(
                    table,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ),
                )
            }
            vScroll.addView(
                centered,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ),
            )
        }

        addView(
            vScroll,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
    }

    /**
     * Transparent, so it only reserves grid space and has no click handling.
     */
    private fun makeEmptyCell(): View = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = corner
            setColor(0x00000000)
        }
    }

    private fun makeDataCell(cell: SeatMapCell): TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = SLOT_LABEL_SP
        typeface = Typeface.DEFAULT_BOLD
        setPadding(padCell, dp(PAD_VERTICAL_DP), padCell, dp(PAD_VERTICAL_DP))

        // Driver tiles are styled and then returned early, so they are never registered or made
        // clickable.
        if (cell.isDriver) {
            text = context.getString(R.string.seat_driver_short)
            setTextColor(ContextCompat.getColor(context, R.color.seat_driver_fg))
            background = roundedDrawable(
                fill = ContextCompat.getColor(context, R.color.seat_driver_bg),
                strokeColor = ContextCompat.getColor(context, R.color.seat_driver_stroke),
                strokeW = strokeNormal,
            )
            return@apply
        }

        // A non-driver cell built without a slot number stays a blank, unclickable label.
        val s = cell.slotNumber ?: return@apply
        // A seat is selectable only when all three conditions hold.
        val free = freeSlots.contains(s) && cell.passengerAssignable && !cell.occupied
        text = "$s"

        // Only the occupied flag picks taken colours. Seats that are absent from freeSlots or not
        // assignable still get free colours but receive no click listener.
        when {
            cell.occupied -> {
                setTextColor(ContextCompat.getColor(context, R.color.seat_taken_fg))
                background = roundedDrawable(
                    fill = ContextCompat.getColor(context, R.color.seat_taken_bg),
                    strokeColor = ContextCompat.getColor(context, R.color.seat_taken_stroke),
                    strokeW = strokeNormal,
                )
            }
            else -> {
                setTextColor(ContextCompat.getColor(context, R.color.seat_free_fg))
                background = roundedDrawable(
                    fill = ContextCompat.getColor(context, R.color.seat_free_bg),
                    strokeColor = ContextCompat.getColor(context, R.color.seat_free_stroke),
                    strokeW = strokeNormal,
                )
            }
        }

        // Registration and the listener go together, so refreshFreeSeatStyles touches exactly the
        // seats a user can pick.
        if (free) {
            cellBySlot[s] = this
            setOnClickListener {
                selectedSlot = s
                refreshFreeSeatStyles()
            }
        }
    }

    /**
     * Rebuilds a drawable for every registered seat rather than only the old and new selection, so
     * no stale highlight survives a change of choice.
     */
    private fun refreshFreeSeatStyles() {
        for ((slot, tv) in cellBySlot) {
            val sel = (selectedSlot == slot)
            tv.background = roundedDrawable(
                fill = ContextCompat.getColor(context, R.color.seat_free_bg),
                strokeColor = if (sel) primaryColor else ContextCompat.getColor(context, R.color.seat_free_stroke),
                strokeW = if (sel) strokeSelected else strokeNormal,
            )
        }
    }

    /**
     * A new drawable per call, so tiles never share mutable background state.
     */
    private fun roundedDrawable(fill: Int, strokeColor: Int, strokeW: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = corner
            setColor(fill)
            setStroke(strokeW, strokeColor)
        }

    companion object {
        private const val CELL_GAP_DP = 3f
        private const val PAD_VERTICAL_DP = 4f
        private const val SLOT_LABEL_SP = 14f
    }
}
