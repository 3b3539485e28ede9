/*
 * Paints a row of seven weekday chips so that operating days and the current day stand out. `bind`
 * pairs each ISO day number with its chip. It hands `applyChip` two flags: whether that day is in
 * the operating set, and whether it equals `todayIso`. `applyChip` then picks the background and
 * text colour, with today taking precedence over operating.
 */
package com.sysanex.driverapp.ui.trips

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.IncludeScheduleWeekdayMatrixBinding
import java.time.LocalDate

/** Binds [IncludeScheduleWeekdayMatrixBinding] from [weekdays] (ISO Mon=1 … Sun=7). */
object ScheduleWeekdayMatrix {

    /**
     * `todayIso` defaults to the current day in the system default time zone; a value outside 1..7
     * matches no chip, so no chip is marked as today.
     */
    fun bind(
        binding: IncludeScheduleWeekdayMatrixBinding,
        weekdays: Collection<Int>,
        todayIso: Int = LocalDate.now().dayOfWeek.value,
    ) {
        // The set drops duplicates; numbers outside 1..7 never match a chip, and an empty
        // collection leaves every chip except today's off.
        val operating = weekdays.toSet()
        val chips = listOf(
            ISO_MON to binding.dayMon,
            ISO_TUE to binding.dayTue,
            ISO_WED to binding.dayWed,
            ISO_THU to binding.dayThu,
            ISO_FRI to binding.dayFri,
            ISO_SAT to binding.daySat,
            ISO_SUN to binding.daySun,
        )
        for ((iso, chip) in chips) {
            applyChip(chip, operating.contains(iso), iso == todayIso)
        }
    }

    private fun applyChip(chip: TextView, operating: Boolean, today: Boolean) {
        // Today wins over operating: with todayIso=3 and weekdays {1,3}, Wednesday gets the today
        // background, Monday the on background, and the rest off.
        val bg = when {
            today -> R.drawable.bg_weekday_today
            operating -> R.drawable.bg_weekday_on
            else -> R.drawable.bg_weekday_off
        }
        chip.setBackgroundResource(bg)
        // Today gets bright text even when it is not an operating day.
        val colorRes = when {
            today -> R.color.driver_accent_bright
            operating -> R.color.driver_accent_bright
            else -> R.color.driver_text_muted
        }
        chip.setTextColor(ContextCompat.getColor(chip.context, colorRes))
        chip.visibility = View.VISIBLE
    }

    private const val ISO_MON = 1
    private const val ISO_TUE = 2
    private const val ISO_WED = 3
    private const val ISO_THU = 4
    private const val ISO_FRI = 5
    private const val ISO_SAT = 6
    private const val ISO_SUN = 7
}
