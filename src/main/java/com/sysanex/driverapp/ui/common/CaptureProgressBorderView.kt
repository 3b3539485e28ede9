/*
 * Draws a rounded-rectangle border that fills clockwise from top-centre as progress rises. Each
 * size change rebuilds the border path, its PathMeasure and a sweep gradient centred on the view.
 * Each draw strokes the whole path as a flat track, then cuts the leading fraction equal to
 * progress from the measured path and strokes it with the gradient. Nothing is drawn until
 * onSizeChanged has built the path.
 */
package com.sysanex.driverapp.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.sysanex.driverapp.R

/** Traces the capture area border and fills it clockwise as [progress] goes from 0 to 1. */
class CaptureProgressBorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val STROKE_WIDTH_DP = 3f
        private const val CORNER_RADIUS_DP = 10f

        /** Stops: primary active, then primary dark, then warm, then primary active again. */
        private const val GRADIENT_STOP_MID = 0.35f
        private const val GRADIENT_STOP_WARM = 0.7f

        /** Sweep 0° is east; -90° starts the wipe at top-center (12 o'clock). */
        private const val GRADIENT_START_ROTATION_DEG = -90f
    }

    /**
     * Values outside 0..1 are clamped, so 1.4 becomes 1. Setting the current value returns early
     * and skips the redraw.
     */
    var progress: Float = 0f
        set(value) {
            val clamped = value.coerceIn(0f, 1f)
            if (field == clamped) return
            field = clamped
            invalidate()
        }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = ContextCompat.getColor(context, R.color.driver_nav_mid)
    }

    private val borderRect = RectF()
    private val fullPath = Path()
    private val progressPath = Path()
    private val pathMeasure = PathMeasure()
    private var strokeWidthPx = 0f
    private var cornerRadiusPx = 0f
    private var gradient: SweepGradient? = null
    private val gradientMatrix = Matrix()

    init {
        val density = resources.displayMetrics.density
        strokeWidthPx = STROKE_WIDTH_DP * density
        cornerRadiusPx = CORNER_RADIUS_DP * density
        strokePaint.strokeWidth = strokeWidthPx
        trackPaint.strokeWidth = strokeWidthPx
        // Purely decorative: must not take clicks or focus.
        isClickable = false
        isFocusable = false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // bounds. At density 2 the 3dp stroke is 6px, so a 200px-wide view gets a rect from 3 to
        // 197.
        val inset = strokeWidthPx / 2f
        borderRect.set(inset, inset, w - inset, h - inset)
        fullPath.reset()
        // Clockwise from top-centre, to match the sweep gradient, which starts at 12 o'clock and
        // also runs clockwise in screen coordinates. Each arcTo joins the previous corner by a line.
        val d = cornerRadiusPx * 2f
        with(borderRect) {
            fullPath.moveTo(centerX(), top)
            fullPath.arcTo(right - d, top, right, top + d, -90f, 90f, false)
            fullPath.arcTo(right - d, bottom - d, right, bottom, 0f, 90f, false)
            fullPath.arcTo(left, bottom - d, left + d, bottom, 90f, 90f, false)
            fullPath.arcTo(left, top, left + d, top + d, 180f, 90f, false)
        }
        // Closing joins the end of the top-left arc back to the top-centre start, so the measured
        // length covers the entire loop.
        fullPath.close()
        pathMeasure.setPath(fullPath, false)
        val greenA = ContextCompat.getColor(context, R.color.driver_primary_active)
        val greenB = ContextCompat.getColor(context, R.color.driver_primary_dark)
        val accent = ContextCompat.getColor(context, R.color.capture_progress_warm)
        // Both end stops use the same colour, so the gradient's seam at the start angle shows no
        // jump. The colours come from resources here, so they are rebuilt on each size change.
        gradient = SweepGradient(
            w / 2f,
            h / 2f,
            intArrayOf(greenA, greenB, accent, greenA),
            floatArrayOf(0f, GRADIENT_STOP_MID, GRADIENT_STOP_WARM, 1f),
        ).also { gradient ->
            gradientMatrix.reset()
            // Rotating about the view centre by -90° moves the gradient start to the top, where
            // the path also begins.
            gradientMatrix.postRotate(
                GRADIENT_START_ROTATION_DEG,
                w / 2f,
                h / 2f,
            )
            gradient.setLocalMatrix(gradientMatrix)
            strokePaint.shader = gradient
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until the view has a size, the path and gradient are still empty, so nothing is drawn.
        if (width == 0 || height == 0) return
        // Full track underneath; the gradient fill [0..progress] is drawn on top.
        canvas.drawPath(fullPath, trackPaint)
        val length = pathMeasure.length
        // When progress is 0, or the path has no length, only the track is drawn.
        if (length <= 0f || progress <= 0f) return
        progressPath.reset()
        // With a length of 800 and progress 0.25, the segment is the first 200px clockwise from
        // top-centre. Passing true makes the segment start with its own moveTo.
        pathMeasure.getSegment(0f, length * progress, progressPath, true)
        canvas.drawPath(progressPath, strokePaint)
    }
}
