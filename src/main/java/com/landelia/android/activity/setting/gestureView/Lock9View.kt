/*
 * Draws a square 3x3 grid of node rings and records the order in which one touch gesture passes
 * over them. onTouchEvent turns each touch point into a node index through nodeAt, and addNode
 * appends new indices to path and reports them. onDraw renders the joined segments, the live
 * segment to the finger and every node from that shared state. Indices in path run 0 to 8 and
 * become 1-based only when handed to the callback. After a kept gesture, clearRunnable empties the
 * red path one second later, unless a new touch or detaching the view removes it first.
 */
package com.landelia.android.activity.setting.gestureView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import kotlin.math.min

/**
 * 3x3 gesture lock. The nodes are numbered 1 to 9, row by row from the top left. Each node the
 * finger passes over joins the path once, and the path so far goes to onNodeConnected. When the
 * finger lifts, onGestureFinished gets the whole path: returning true keeps it on screen in red for
 * a moment (a rejected draw), returning false clears it at once.
 */
class Lock9View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Both methods get a new array built by numbers() at the moment of the call, so holding on to
     * it is not affected by later changes to path.
     */
    interface GestureCallback {
        fun onNodeConnected(numbers: IntArray)
        fun onGestureFinished(numbers: IntArray): Boolean
    }

    /**
     * The three colors are read in each onDraw, so a change shows at the next redraw.
     */
    var lineColor: Int = Color.parseColor("#FF4D6A")
    var errorColor: Int = Color.RED
    var nodeColor: Int = Color.parseColor("#DDDDDD")

    private var gestureCallback: GestureCallback? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Node indices 0 to 8 in connection order, with no repeats because addNode checks contains
     * first.
     */
    private val path = ArrayList<Int>()
    private var touchX = 0f
    private var touchY = 0f
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; gates MOVE handling and the trailing
     * segment to the finger.
     */
    private var drawing = false
    /**
     * Picks errorColor over lineColor in onDraw; set only when the callback keeps the path, and
     * reset by ACTION_DOWN or clearPath.
     */
    private var showError = false
    private val clearRunnable = Runnable { clearPath() }

    fun setGestureCallback(gestureCallback: GestureCallback?) {
        this.gestureCallback = gestureCallback
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Square: the smaller side wins, unless the height is unbounded.
        val size = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) width else min(width, height)
        setMeasuredDimension(size, size)
    }

    /**
     * Uses the view width alone, relying on onMeasure's square size: a width of 900 gives cells of
     * 300.
     */
    private fun cellSize(): Float = width / 3f

    /**
     * Column is index % 3 and row is index / 3; for index 5 with cells of 300, x is 300 * 2.5 =
     * 750 and y is 300 * 1.5 = 450.
     */
    private fun centerX(index: Int): Float = cellSize() * (index % 3 + 0.5f)

    private fun centerY(index: Int): Float = cellSize() * (index / 3 + 0.5f)

    /**
     * Returns the first node whose hit circle holds the point, or -1 when none does. Squared
     * distances are compared, so no square root is taken. With cells of 300 the hit radius is 105
     * and centers are 300 apart, so the circles never overlap and at most one node can match. Only
     * reported touch points are tested, so a node is joined only if some point of the gesture
     * lands inside its circle.
     */
    private fun nodeAt(x: Float, y: Float): Int {
        val hitRadius = cellSize() * 0.35f
        for (i in 0 until 9) {
            val dx = x - centerX(i)
            val dy = y - centerY(i)
            if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                return i
            }
        }
        return -1
    }

    /**
     * Shifts to the 1-based numbers of the class comment: a path of [0, 4, 8] gives [1, 5, 9].
     */
    private fun numbers(): IntArray = IntArray(path.size) { path[it] + 1 }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val color = if (showError) errorColor else lineColor
        // Ring radius is 0.2 of a cell, 60 for cells of 300, so the hit radius of 0.35 reaches
        // past the drawn ring.
        val radius = cellSize() * 0.2f

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = radius * 0.25f
        paint.color = color
        // Starting at 1 draws one segment per consecutive pair; a single-node path draws no line.
        for (i in 1 until path.size) {
            canvas.drawLine(centerX(path[i - 1]), centerY(path[i - 1]), centerX(path[i]), centerY(path[i]), paint)
        }
        // The rubber-band segment from the last joined node to the finger exists only while the
        // finger is down.
        if (drawing && path.isNotEmpty()) {
            canvas.drawLine(centerX(path.last()), centerY(path.last()), touchX, touchY, paint)
        }

        // Nodes are drawn after the lines so the rings sit on top of the line ends. Style and
        // stroke width are reset on each pass because a joined node leaves the paint in FILL
        // style.
        for (i in 0 until 9) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = radius * 0.1f
            if (path.contains(i)) {
                paint.color = color
                canvas.drawCircle(centerX(i), centerY(i), radius, paint)
                paint.style = Paint.Style.FILL
                canvas.drawCircle(centerX(i), centerY(i), radius * 0.35f, paint)
            } else {
                paint.color = nodeColor
                canvas.drawCircle(centerX(i), centerY(i), radius, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view returns false, so it does not take the touch stream.
        if (!isEnabled) return false
        touchX = event.x
        touchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new draw cancels a red path still waiting to be cleared.
                removeCallbacks(clearRunnable)
                path.clear()
                showError = false
                drawing = true
                // Stops a scrolling parent from stealing the gesture while a pattern is being
                // drawn.
                parent?.requestDisallowInterceptTouchEvent(true)
                // The press point itself can start the path when it lands on a node.
                addNode(nodeAt(touchX, touchY))
            }
            MotionEvent.ACTION_MOVE -> {
                if (drawing) addNode(nodeAt(touchX, touchY))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // An UP or CANCEL with no draw in progress is consumed without any other change.
                if (!drawing) return true
                drawing = false
                // A gesture that joined no node never reaches onGestureFinished.
                if (path.isEmpty()) {
                    invalidate()
                    return true
                }
                // With no callback set, keep is false and the path is cleared at once.
                val keep = gestureCallback?.onGestureFinished(numbers()) ?: false
                if (keep) {
                    showError = true
                    postDelayed(clearRunnable, 1000)
                } else {
                    path.clear()
                }
            }
        }
        // Every handled action redraws, including each MOVE, so the trailing segment follows the
        // finger.
        invalidate()
        return true
    }

    private fun addNode(index: Int) {
        // A miss (-1) or a node already in the path is ignored, so each node joins at most once
        // and the callback fires only on a real addition.
        if (index < 0 || path.contains(index)) return
        path.add(index)
        gestureCallback?.onNodeConnected(numbers())
    }

    private fun clearPath() {
        path.clear()
        showError = false
        invalidate()
    }

    /**
     * Drops a pending clear so it does not run after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(clearRunnable)
        super.onDetachedFromWindow()
    }
}
