/*
 * Watches a RecyclerView's touch stream with a GestureDetector. A single tap up becomes
 * onItemClick, and a long press becomes onItemLongClick, for the row under the touch point. Both
 * callbacks get the row's view and its adapter position, and rows without a position are skipped.
 */
package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on a RecyclerView's rows into onItemClick / onItemLongClick with the
 * row's view and adapter position. Touches are only watched, never consumed.
 */
class RecyclerItemClickListener(
    context: Context?,
    private val recyclerView: RecyclerView,
    private val listener: OnItemClickListener
) : RecyclerView.OnItemTouchListener {

    /**
     * Implemented by the screen that owns the list; both methods receive the touched row's view
     * and its adapter position.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A touch between rows or below the last row finds no child and is ignored.
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return false
            // A row being removed or not yet laid out has NO_POSITION; such taps are dropped
            // rather than reported with −1.
            val position = recyclerView.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position)
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            val position = recyclerView.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) listener.onItemLongClick(child, position)
        }
    })

    /**
     * Every event is fed to the detector so it can tell taps from long presses. Returning false
     * keeps scrolling and child clicks working, and it also means onTouchEvent below is never
     * called.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
