package com.sysanex.driverapp.ui.common

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.sysanex.driverapp.R
import kotlin.math.cos
import kotlin.math.sin

/**
 * Animated route loader: a pulse travels along a curved route while a ring orbits the view centre.
 *
 * **Sizes** (`loaderSize` in XML): [SizeMode.COMPACT], [SizeMode.DEFAULT], [SizeMode.LARGE].
 *
 * **Lifecycle**: motion runs only while the view is attached, [View.VISIBLE] and system animators
 * are enabled. Layer type is set to HARDWARE while attached.
 *
 * @property sizeMode Animation geometry and view bounds for this instance.
 */
class RoutePulseLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Size preset for this loader instance. Changing the mode requests a new layout.
     */
    var sizeMode: SizeMode = SizeMode.DEFAULT
        set(value) {
            field = value
            requestLayout()
        }

    private var animationRequested = false

    // region Styleable sizes
    /** Loader size buckets, mapped from [R.styleable.RoutePulseLoader_loaderSize]. */
    enum class SizeMode { COMPACT, DEFAULT, LARGE }
    // endregion

    // region Paints
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val pulsePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val orbitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    // endregion

    // region Path drawing reuse
    private val routePath = Path()
    private val pathMeasure = PathMeasure()
    private val pulsePos = FloatArray(2)
    private val pulseTan = FloatArray(2)
    // endregion

    // region Animate state + theme colors
    private var pulsePosition = STATIC_PULSE_POSITION
    private var orbitRotation = STATIC_ORBIT_ROTATION_DEG

    private var pulseAnimator: ValueAnimator? = null
    private var orbitAnimator: ValueAnimator? = null

    private var primaryColor = ContextCompat.getColor(context, R.color.driver_primary)
    private var softColor = ContextCompat.getColor(context, R.color.driver_primary_soft)
    private var onPrimaryColor = ContextCompat.getColor(context, R.color.driver_on_primary)
    // endregion

    // region Constructors
    /**
     * Reads the optional `loaderSize` and `loaderOnBrand` XML attributes; the on-brand variant
     * replaces the default [R.color.driver_primary] family colors.
     */
    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.RoutePulseLoader,
            defStyleAttr,
            0,
        )
        // The default of 1 and any unrecognised value both resolve to DEFAULT. Attribute values 0,
        // 1 and 2 follow the enum order.
        val sizeFromAttr = typedArray.getInt(R.styleable.RoutePulseLoader_loaderSize, 1)
        sizeMode = when (sizeFromAttr) {
            0 -> SizeMode.COMPACT
            2 -> SizeMode.LARGE
            else -> SizeMode.DEFAULT
        }
        val onBrand = typedArray.getBoolean(R.styleable.RoutePulseLoader_loaderOnBrand, false)
        if (onBrand) {
            // On-brand variant: accent-colored route with a text-colored pulse.
            softColor = ContextCompat.getColor(context, R.color.driver_accent_bright)
            primaryColor = ContextCompat.getColor(context, R.color.driver_text_primary)
            onPrimaryColor = ContextCompat.getColor(context, R.color.driver_text_primary)
        }
        typedArray.recycle()
        isClickable = false
        // The loader is decorative; it takes no clicks and is hidden from accessibility services.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    // endregion

    // region View lifecycle
    /**
     * Enables hardware layering and starts [syncAnimators] if visibility rules allow motion.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // An invisible view attached to the window does not clear an earlier request. Because
        // detach also keeps the flag, a loader that was animating resumes on reattach.
        if (visibility == View.VISIBLE) {
            animationRequested = true
        }
        syncAnimators()
    }

    /**
     * Stops repeat animators and clears the hardware layer on detach.
     */
    override fun onDetachedFromWindow() {
        stopAnimatorsInternal()
        // The hardware layer set in onAttachedToWindow is released before the view leaves the
        // window.
        setLayerType(LAYER_TYPE_NONE, null)
        super.onDetachedFromWindow()
    }

    /**
     * Requests motion only while this view itself is [View.VISIBLE].
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only this view's own visibility is tracked. A change on an ancestor arrives with a
        // different changedView and leaves the animation request untouched.
        if (changedView === this) {
            animationRequested = visibility == View.VISIBLE
            syncAnimators()
        }
    }
    // endregion

    // region Public animation API
    /**
     * Starts looping pulse and orbit animators if the view is attached and visible.
     *
     * Safe to call from any state; motion is skipped when [shouldAnimate] is false (not visible,
     * detached, or system animators disabled).
     */
    fun startAnimators() {
        animationRequested = true
        syncAnimators()
    }

    /**
     * Cancels repeat animators and clears [animationRequested]; use when hiding the loader.
     */
    fun stopAnimators() {
        animationRequested = false
        stopAnimatorsInternal()
    }

    /**
     * @return True when the pulse or the orbit animator is currently running.
     */
    fun isAnimating(): Boolean = pulseAnimator?.isRunning == true || orbitAnimator?.isRunning == true
    // endregion

    // region Animator lifecycle
    /**
     * Starts or stops animators based on [shouldAnimate], and invalidates static preview when not
     * animating.
     */
    private fun syncAnimators() {
        if (shouldAnimate()) {
            startAnimatorsInternal()
        } else {
            stopAnimatorsInternal()
            // When motion is blocked (for example, animators disabled in system settings) but the
            // view is on screen, a fixed frame is drawn instead of wherever the last animation
            // left off.
            if (isAttachedToWindow && visibility == View.VISIBLE) {
                pulsePosition = STATIC_PULSE_POSITION
                orbitRotation = STATIC_ORBIT_ROTATION_DEG
                invalidate()
            }
        }
    }

    /**
     * @return True when this view is requested to animate, attached, [View.VISIBLE], and
     * [ValueAnimator.areAnimatorsEnabled] reports animations are allowed in system settings.
     */
    private fun shouldAnimate(): Boolean =
        animationRequested &&
            isAttachedToWindow &&
            visibility == View.VISIBLE &&
            ValueAnimator.areAnimatorsEnabled()

    /**
     * Creates repeating pulse (traveling dot) and orbit (outer ring) animators if not already running.
     * Durations are defined in companion constants.
     */
    private fun startAnimatorsInternal() {
        // Both animators are created together here and cleared together in stopAnimatorsInternal.
        // Checking the pulse alone is therefore enough to stop repeated start calls or visibility
        // callbacks from stacking duplicate animators.
        if (pulseAnimator?.isRunning == true) return

        pulseAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = PULSE_DURATION_MS
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                pulsePosition = anim.animatedValue as Float
                invalidate()
            }
            start()
        }

        // Both 0° and 360° put the ring in the same place, so each repeat joins without a visible
        // jump.
        orbitAnimator = ValueAnimator.ofFloat(0f, FULL_CIRCLE_DEG).apply {
            duration = ORBIT_DURATION_MS
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                orbitRotation = anim.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * Cancels any running animators and clears references (does not reset [animationRequested]).
     */
    private fun stopAnimatorsInternal() {
        // Cancel comes before dropping the reference so that no further update callbacks
        // invalidate the view.
        pulseAnimator?.cancel()
        pulseAnimator = null
        orbitAnimator?.cancel()
        orbitAnimator = null
    }
    // endregion

    // region Measure & draw
    /**
     * Resolves bounds for [sizeMode] and returns a **square** measured size within padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = when (sizeMode) {
            SizeMode.COMPACT -> resources.getDimensionPixelSize(R.dimen.route_pulse_size_compact)
            SizeMode.LARGE -> resources.getDimensionPixelSize(R.dimen.route_pulse_size_large)
            SizeMode.DEFAULT -> resources.getDimensionPixelSize(R.dimen.route_pulse_size_default)
        }
        val w = resolveSize(paddingLeft + size + paddingRight, widthMeasureSpec)
        val h = resolveSize(paddingTop + size + paddingBottom, heightMeasureSpec)
        // Both sides shrink to the smaller content side, which keeps the result square. The value
        // is clamped at 0 when padding exceeds the space given. A 200×120 exact spec with padding
        // 10 yields 100 content pixels, so the view measures 120×120.
        val available = minOf(
            w - paddingLeft - paddingRight,
            h - paddingTop - paddingBottom,
        ).coerceAtLeast(0)
        setMeasuredDimension(
            paddingLeft + available + paddingRight,
            paddingTop + available + paddingBottom,
        )
    }

    /**
     * Draws the static route curve, the orbit ring, and the animated pulse within the
     * largest centered square of the view's content box.
     */
    override fun onDraw(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val box = minOf(contentWidth.toFloat(), contentHeight.toFloat())
        // When padding leaves no content area, nothing is drawn; this also avoids a zero or
        // negative geometry.
        if (box <= 0f) return

        // This centres the square if layout still makes the view non-square.
        val left = paddingLeft + (contentWidth - box) / 2f
        val top = paddingTop + (contentHeight - box) / 2f
        val geometry = Geometry.forSize(box)

        arcPaint.strokeWidth = geometry.stroke
        arcPaint.color = softColor
        orbitPaint.strokeWidth = geometry.orbitStroke
        orbitPaint.color = softColor

        val pad = geometry.pathInset
        val rLeft = left + pad
        val rTop = top + pad
        val rRight = left + box - pad
        val rBottom = top + box - pad
        val rW = rRight - rLeft
        val rH = rBottom - rTop

        routePath.reset()
        routePath.moveTo(rLeft, rTop + rH * ROUTE_START_Y)
        // The control point is at 12% of the height while the ends are at 72% and 55%, so the
        // curve bows upward. Its midpoint sits at about 0.25·0.72 + 0.5·0.12 + 0.25·0.55 ≈ 0.38 of
        // rH.
        routePath.quadTo(rLeft + rW * ROUTE_MID_X, rTop + rH * ROUTE_CONTROL_Y, rRight, rTop + rH * ROUTE_END_Y)

        // With forceClosed false the measured length covers only the open curve. The pulse
        // therefore runs start to end and then jumps back when the animator repeats.
        pathMeasure.setPath(routePath, false)
        canvas.drawPath(routePath, arcPaint)

        val orbitBaseCx = left + box / 2f
        val orbitBaseCy = top + box / 2f
        val orbitOffset = geometry.orbitOffset
        val orbitCenterX: Float
        val orbitCenterY: Float
        val rotated = Geometry.orbitCircleCenter(orbitBaseCx, orbitBaseCy, orbitOffset, orbitRotation)
        orbitCenterX = rotated[0]
        orbitCenterY = rotated[1]
        canvas.drawCircle(orbitCenterX, orbitCenterY, geometry.orbitRadius, orbitPaint)

        val length = pathMeasure.length
        pathMeasure.getPosTan(length * pulsePosition, pulsePos, pulseTan)

        glowPaint.color = softColor
        // Alpha is set after color because assigning color also overwrites alpha with the color's
        // own alpha.
        glowPaint.alpha = GLOW_ALPHA
        canvas.drawCircle(pulsePos[0], pulsePos[1], geometry.glowRadius, glowPaint)

        pulsePaint.color = onPrimaryColor
        // The outer disc uses the on-primary color and the inner one uses primary at 55% of the
        // radius. At pulseRadius 6.6 the inner dot is about 3.63.
        canvas.drawCircle(pulsePos[0], pulsePos[1], geometry.pulseRadius, pulsePaint)
        pulsePaint.color = primaryColor
        canvas.drawCircle(pulsePos[0], pulsePos[1], geometry.pulseRadius * INNER_PULSE_FACTOR, pulsePaint)
    }
    // endregion

    // region Geometry
    data class Geometry(
        val stroke: Float,
        val orbitStroke: Float,
        val orbitRadius: Float,
        val orbitOffset: Float,
        val pulseRadius: Float,
        val glowRadius: Float,
        val pathInset: Float,
    ) {
        companion object {
            /**
             * Derives all strokes and radii from [size]. The orbit is scaled down so the ring stays
             * inside the bounds (the orbit fractions act as a **max**).
             */
            fun forSize(size: Float): Geometry {
                val stroke = size * STROKE_FRACTION
                val orbitStroke = stroke * ORBIT_STROKE_FACTOR
                val pulseRadius = stroke * PULSE_RADIUS_FACTOR
                val glowRadius = pulseRadius * GLOW_RADIUS_FACTOR
                // This is the farthest the ring's centre line may sit from the view centre so that
                // the outer stroke edge still clears the box by EDGE_SLACK_PX. At size 100 with
                // stroke 6 and orbitStroke 2.7, it is 50 − 1.35 − 1 = 47.65.
                val maxOrbitFromCenter = size / 2f - orbitStroke / 2f - EDGE_SLACK_PX
                // The 0.7 equals ORBIT_OFFSET_FRACTION + ORBIT_RADIUS_FRACTION (0.38 + 0.32), so
                // after scaling, offset + radius equals maxOrbitFromCenter exactly. If either
                // fraction changes, this divisor must change with it. At size 100 the scale is
                // 47.65 / 70 ≈ 0.681, which gives offset ≈ 25.9 and radius ≈ 21.8.
                val orbitExtentScale = maxOrbitFromCenter / (size * 0.7f)
                val orbitOffset = size * ORBIT_OFFSET_FRACTION * orbitExtentScale
                val orbitRadius = size * ORBIT_RADIUS_FRACTION * orbitExtentScale
                // The route ends touch rLeft and rRight, so the inset must cover half the route
                // stroke plus the whole glow disc. At size 100 this is 3 + 14.52 + 1 = 18.52.
                val pathInset = stroke / 2f + glowRadius + EDGE_SLACK_PX
                return Geometry(
                    stroke = stroke,
                    orbitStroke = orbitStroke,
                    orbitRadius = orbitRadius,
                    orbitOffset = orbitOffset,
                    pulseRadius = pulseRadius,
                    glowRadius = glowRadius,
                    pathInset = pathInset,
                )
            }

            /**
             * Maximum distance from the loader centre to the outer edge of the orbit ring stroke at [size].
             */
            fun maxOrbitExtentFromCenter(size: Float): Float {
                val g = forSize(size)
                // Because of the scaling in forSize, this works out to size / 2 − EDGE_SLACK_PX
                // whenever that is positive. For example, size 100 gives 49.
                return g.orbitOffset + g.orbitRadius + g.orbitStroke / 2f
            }

            /**
             * Rotates the orbit "up" anchor (orbitOffset above centre) by [orbitRotationDeg] degrees
             * around the pivot ([cx], [cy]).
             */
            fun orbitCircleCenter(
                cx: Float,
                cy: Float,
                orbitOffset: Float,
                orbitRotationDeg: Float,
            ): FloatArray {
                val angleRad = Math.toRadians(orbitRotationDeg.toDouble())
                val upX = cx
                val upY = cy - orbitOffset
                val dx = upX - cx
                val dy = upY - cy
                val cosA = cos(angleRad).toFloat()
                val sinA = sin(angleRad).toFloat()
                // This is a standard 2D rotation of (dx, dy) = (0, −orbitOffset). With y pointing
                // down on screen, increasing degrees move the ring clockwise. At 90° the centre
                // lands at (cx + orbitOffset, cy).
                val x = cx + cosA * dx - sinA * dy
                val y = cy + sinA * dx + cosA * dy
                return floatArrayOf(x, y)
            }
        }
    }
    // endregion

    companion object {
        /** Orbit ring stroke as a fraction of the route stroke. */
        private const val ORBIT_STROKE_FACTOR = 0.45f

        /** Orbit anchor: fraction of box size (scaled if needed — kept as max). */
        private const val ORBIT_OFFSET_FRACTION = 0.38f

        /** Orbit ring radius: fraction of box (scaled if needed — kept as max). */
        private const val ORBIT_RADIUS_FRACTION = 0.32f

        /** Inner dot as a fraction of the pulse radius. */
        private const val INNER_PULSE_FACTOR = 0.55f

        /** Glow vs core pulse radius multiplier. */
        private const val GLOW_RADIUS_FACTOR = 2.2f

        /** Route hinge fractions (path box space). */
        private const val ROUTE_START_Y = 0.72f
        private const val ROUTE_CONTROL_Y = 0.12f
        private const val ROUTE_END_Y = 0.55f
        private const val ROUTE_MID_X = 0.5f

        private const val PULSE_RADIUS_FACTOR = 1.1f
        private const val STROKE_FRACTION = 0.06f

        /** Safety margin so measured strokes stay inside the allotted square. */
        private const val EDGE_SLACK_PX = 1f
        /** Duration of one pulse pass along the route. */
        private const val PULSE_DURATION_MS = 1400L
        /** Duration of one full orbit of the ring around the view centre. */
        private const val ORBIT_DURATION_MS = 3000L
        private const val FULL_CIRCLE_DEG = 360f
        /** Alpha for the glow disc around the pulse. */
        private const val GLOW_ALPHA = 90

        /**
         * Static frame shown when animators are not running (not 0, so the pulse sits mid-route).
         */
        private const val STATIC_PULSE_POSITION = 0.35f
        private const val STATIC_ORBIT_ROTATION_DEG = 28f
    }
}
