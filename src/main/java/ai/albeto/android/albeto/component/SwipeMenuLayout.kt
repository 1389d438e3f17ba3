/*
 * Lets a row slide sideways to reveal menu children beside its first child, by scrolling the whole
 * group. Measurement treats child 0 as content and sums the other visible children's widths into
 * menuWidth. Layout places those menus past the content's right edge or before its left edge,
 * depending on menuOnRight. dispatchTouchEvent drags the scroll and, on release, opens or closes
 * by fling speed or drag distance, while onInterceptTouchEvent takes the gesture from children
 * once it becomes a swipe. Companion state shared by every instance tracks the single open row and
 * whether a touch is active, so touching another row closes the open one.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R.styleable as Styleable
import a1.ScrollUpdateListener
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import kotlin.math.abs

class SwipeMenuLayout(context: Context, attrs: AttributeSet?): ViewGroup(context, attrs, 0) {


    /**
     * Distance in pixels from ViewConfiguration beyond which horizontal movement counts as a drag
     * rather than a tap.
     */
    var touchSlop = 0
    var maxFlingVelocity: Int = 0
    var pointerId: Int = 0
    var maxChildHeight: Int = 0
    var menuWidth: Int = 0
    var snapThreshold: Int = 0
    var contentView: View? = null
    val lastPoint = PointF()
    /**
     * Reset to true on DOWN and cleared once a single MOVE step exceeds touchSlop; on UP it
     * decides whether a tap on the content closes an open menu.
     */
    var tapPending: Boolean = true
    val downPoint = PointF()
    /**
     * Set on UP when total horizontal travel since DOWN exceeds touchSlop, so
     * onInterceptTouchEvent takes that UP from the children.
     */
    var moved: Boolean = false
    var velocityTracker: VelocityTracker? = null

    var swipeEnabled: Boolean = true
    var closeOthersOnTouch: Boolean = true
    /**
     * Set on DOWN when this touch closed another row's menu and closeOthersOnTouch is on. The rest
     * of the gesture is then neither dragged nor snapped, and it is intercepted from children.
     */
    var ignoreTouch: Boolean = false
    var menuOnRight: Boolean = true
    var openAnimator: ValueAnimator? = null
    var closeAnimator: ValueAnimator? = null
    /**
     * Updated only in the animators' end callbacks, so it lags during the 300 ms run;
     * Animator.cancel also triggers onAnimationEnd.
     */
    var expanded: Boolean = false

    /**
     * Stops whichever animator is running, so two animators never drive scrollX at the same time.
     */
    fun cancelAnimations() {
           closeAnimator?.apply {
               if(isRunning){
                   cancel()
               }
           }
           openAnimator?.apply {
               if(isRunning){
                   cancel()
               }
           }
    }

    fun closeMenu() {
        openedLayout = null
        contentView?.isLongClickable = true
        cancelAnimations()
        // Starting from the current scrollX lets a close take over mid-drag or mid-open without a
        // jump.
        closeAnimator = ValueAnimator.ofInt(scrollX, 0)
        closeAnimator?.addUpdateListener(
            ScrollUpdateListener(
                this,
                1
            )
        )
        closeAnimator?.interpolator = AccelerateInterpolator()
        closeAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                expanded = false
            }
        })
        closeAnimator?.setDuration(300)?.start()
    }

    fun openMenu() {
        openedLayout = this
        contentView?.isLongClickable = false
        cancelAnimations()
        // The target is +menuWidth for a right menu and -menuWidth for a left one, matching the
        // MOVE clamps; OvershootInterpolator briefly passes the target before settling.
        openAnimator = ValueAnimator.ofInt(scrollX, if (menuOnRight) menuWidth else -menuWidth)
        openAnimator?.addUpdateListener(
            ScrollUpdateListener(
                this,
                0
            )
        )
        openAnimator?.interpolator = OvershootInterpolator()
        openAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                expanded = true
            }
        })
        openAnimator?.setDuration(300)?.start()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (swipeEnabled) {
            // The tracker is obtained on the first event and released on UP or CANCEL.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain()
            }
            velocityTracker!!.addMovement(ev)
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    moved = false
                    tapPending = true
                    ignoreTouch = false
                    // Only one row tracks a gesture at a time: a DOWN arriving while the shared
                    // flag is still set is refused. The flag is cleared only on UP or CANCEL.
                    if (touchInProgress)
                        return false
                    else
                        touchInProgress = true
                    lastPoint[ev.rawX] = ev.rawY
                    downPoint[ev.rawX] = ev.rawY
                    // Any other open row is closed, and with closeOthersOnTouch the rest of this
                    // gesture is ignored. Parent interception is disallowed whenever some row,
                    // this one included, is open.
                    openedLayout?.let {
                        if (it != this) {
                            it.closeMenu()
                            ignoreTouch = closeOthersOnTouch
                        }
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    pointerId = ev.getPointerId(0)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (ignoreTouch)
                        return false

                    // Moving the finger left gives a positive dx, which raises scrollX and reveals
                    // a right menu: rawX going from 300 to 280 scrolls 20 px.
                    var dx: Float = lastPoint.x - ev.rawX
                    // Past 10 px, in this step or in the current offset, the parent (such as a
                    // list) stops intercepting, so its vertical scrolling doesn't steal the swipe.
                    if (Math.abs(dx) > 10 || Math.abs(scrollX) > 10) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    if (Math.abs(dx) > touchSlop) {
                        tapPending = false
                    }
                    scrollBy(dx.toInt(), 0)
                    // Clamps the offset to [0, menuWidth] for a right menu and to [-menuWidth, 0]
                    // for a left one.
                    if (menuOnRight) {
                        if (scrollX < 0)
                            scrollTo(0, 0)
                        if (scrollX > menuWidth)
                            scrollTo(menuWidth, 0)
                    } else {
                        if (scrollX < -menuWidth)
                            scrollTo(-menuWidth, 0)
                        if (scrollX > 0)
                            scrollTo(0, 0)
                    }
                    // Updating lastPoint after every MOVE keeps dx a per-event delta rather than
                    // the total since DOWN.
                    lastPoint[ev.rawX] = ev.rawY
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if(Math.abs(ev.rawX - downPoint.x) > touchSlop){
                        moved = true
                    }
                    if (!ignoreTouch) {
                        // Velocity is in pixels per second and capped at the system's maximum
                        // fling speed.
                        velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                        var xVelocity = velocityTracker!!.getXVelocity(pointerId)
                        // A release faster than 1000 px/s decides by direction alone: a leftward
                        // fling opens a right menu or closes a left one, and a rightward fling
                        // does the reverse.
                        if (abs(xVelocity) > 1000) {
                            if (xVelocity < -1000) {
                                if (menuOnRight) openMenu() else closeMenu()
                            } else {
                                if (menuOnRight) closeMenu() else openMenu()
                            }
                        } else {
                            // how much dragged
                            if (Math.abs(scrollX) > snapThreshold) {
                                openMenu()
                            } else
                                closeMenu()
                        }
                    }
                    if (velocityTracker != null) {
                        velocityTracker!!.clear()
                        velocityTracker!!.recycle()
                        velocityTracker = null
                    }
                    // Clearing the shared flag lets the next DOWN on any row be accepted.
                    touchInProgress = false
                }
                else -> {}
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        // MarginLayoutParams are required because onMeasure casts every child's params to that
        // type.
        return MarginLayoutParams(context, attrs)
    }

    fun getExpand(): Boolean {
        return expanded
    }

    override fun onDetachedFromWindow() {
        // If this is the open row, it is closed so the shared reference no longer points at a
        // detached view.
        if (this == openedLayout) {
            openedLayout!!.closeMenu()
            openedLayout = null
        }
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (swipeEnabled) {
            when (ev.action) {
                MotionEvent.ACTION_MOVE -> {
                    // Once horizontal travel since DOWN exceeds touchSlop, the gesture is taken
                    // from children, which receive a cancel.
                    if (Math.abs(ev.rawX - downPoint.x) > touchSlop)
                        return true
                }
                MotionEvent.ACTION_UP -> {
                    if (menuOnRight) {
                        // With a right menu open past touchSlop, an UP on the still-visible
                        // content (x below width - scrollX, for example under 250 when width is
                        // 400 and scrollX is 150) is kept from the child; a tap closes the menu.
                        if (scrollX > touchSlop && ev.getX() < width - scrollX) {
                            if (tapPending) closeMenu()
                            return true
                        }
                    } else {
                        // Mirror case for a left menu: the content is visible to the right of
                        // -scrollX.
                        if (-scrollX > touchSlop && ev.getX() > -scrollX) {
                            if (tapPending) closeMenu()
                            return true
                        }
                    }
                    if (moved) return true
                }
            }
            // Intercepting every event keeps an ignored gesture away from the children.
            if (ignoreTouch) return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Child 0 is placed at paddingLeft. For a right menu, the others follow it left to right
     * beyond its width; for a left menu, they stack right to left ending at that edge. Example:
     * content 400 with two 80 px menus gives 400-480 and 480-560 on the right, or -80-0 and -160
     * to -80 on the left.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        var parentLeft = paddingLeft - 0
        // The left-menu cursor starts at the content's left edge, so those menus get negative x
        // and stay hidden until scrolled.
        var parentRight = paddingLeft - 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                if (i == 0) {
                    child.layout(
                        parentLeft,
                        paddingTop,
                        parentLeft + child.measuredWidth,
                        paddingTop + child.measuredHeight
                    )
                    parentLeft += child.measuredWidth
                } else {
                    if (!menuOnRight) {
                        child.layout(
                            parentRight - child.measuredWidth,
                            paddingTop,
                            parentRight,
                            paddingTop + child.measuredHeight
                        )
                        parentRight -= child.measuredWidth
                    } else {
                        // just draw to right
                        child.layout(
                            parentLeft,
                            paddingTop,
                            parentLeft + child.measuredWidth,
                            paddingTop + child.measuredHeight
                        )
                        parentLeft += child.measuredWidth
                    }
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each measure pass makes this view and every child clickable, whatever XML set.
        isClickable = true
        menuWidth = 0
        maxChildHeight = 0
        val count = childCount
        val matchParentChildren: MutableList<View> = mutableListOf()
        // Unless the height is EXACTLY, MATCH_PARENT children are re-measured below to the final
        // height.
        val measureMatch = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        var measureMatchParentChildren: Boolean

        var isContentMeasured = false
        for (i in 0..<count) {
            val child = this.getChildAt(i)
            child.isClickable = true
            if (child.visibility != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                val lp = child.layoutParams as MarginLayoutParams
                maxChildHeight = Math.max(
                    maxChildHeight,
                    child.measuredHeight
                )
                measureMatchParentChildren =
                    measureMatch && lp.height == LayoutParams.MATCH_PARENT
                if (measureMatchParentChildren) {
                    matchParentChildren.add(child)
                }
                // Visible children after the first add to menuWidth; if child 0 is GONE, no
                // content is recorded and the width is padding only.
                if (i > 0)
                    menuWidth += child.measuredWidth
                else {
                    contentView = child
                    isContentMeasured = true
                }
            }
        }
        if (!isContentMeasured) {
            setMeasuredDimension(paddingLeft + paddingRight, maxChildHeight + paddingTop + paddingBottom)
        } else {
            // The measured width covers only the content, so the menus lie outside the view's
            // bounds.
            val contentView = getChildAt(0)

            setMeasuredDimension(
                paddingLeft + paddingRight + contentView.measuredWidth,
                maxChildHeight + paddingTop + paddingBottom
            )
        }
        // Integer 40%: a menuWidth of 250 gives 100.
        snapThreshold = 4 * menuWidth / 10 // 40% of the menu width
        // Stretch matching views to the same height as the biggest
        for (childToStretch in matchParentChildren) {
            val stretchSpec =
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            val lp = childToStretch.layoutParams as MarginLayoutParams
            val originalWidth = lp.width
            // The width is pinned to the measured width so the re-measure changes only the height;
            // the XML width is restored afterwards.
            lp.width = childToStretch.measuredWidth
            measureChildWithMargins(childToStretch, widthMeasureSpec, 0, stretchSpec, 0)
            lp.width = originalWidth
        }
    }

    override fun performLongClick(): Boolean {
        // No long click while the row is scrolled open more than touchSlop.
        return if (Math.abs(scrollX) > touchSlop) false else super.performLongClick()
    }

    fun setSwipeEnable(enable: Boolean) {
        swipeEnabled = enable
    }

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity

        val ta: TypedArray = context.theme.obtainStyledAttributes(attrs, Styleable.SwipeMenuLayout, 0, 0)
        // Only attributes present in XML are visited; the cases are positions in the styleable,
        // and absent attributes keep the field defaults.
        for (i in 0..<ta.indexCount) {
            val index = ta.getIndex(i)
            when (index){
                0 -> closeOthersOnTouch = ta.getBoolean(index, true)
                1 -> menuOnRight = ta.getBoolean(index, true)
                2 -> swipeEnabled = ta.getBoolean(index, true)
            }
        }
        ta.recycle()
    }

    companion object{
        /**
         * Shared by every SwipeMenuLayout: the single row whose menu is open, or null.
         */
        var openedLayout: SwipeMenuLayout? = null
        var touchInProgress = false
    }

}
