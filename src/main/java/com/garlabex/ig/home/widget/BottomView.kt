/*
 * Lays out child item views in one horizontal row of equal-width cells, keeps a tag-keyed map of
 * BottomBarItem entries with a parallel list of tags, and tracks which item is selected. setItems
 * must run before showBadge, hideBadge or setSelectedItemView(tag), since those dereference the
 * map with !!. Taps go through ItemClickListener, which ignores the already selected view,
 * disables the tapped view for 500 ms, then calls setSelectedItemView; that clears the old
 * selection, marks the new item and notifies the listener. onMeasure and onLayout both split the
 * padded width by the child count.
 */
package com.garlabex.ig.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garlabex.genera_history.binder.BadgeHelper
import com.garlabex.video.downloader.instagram.R

class BottomView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) :
  ViewGroup(context, attrs, defStyle) {

  /**
   * Insertion-ordered and null until the first setItems call.
   */
  private var items: LinkedHashMap<String, BottomBarItem>? = null
  /**
   * Kept in add order so setSelectedItemView(index) can map a position to a tag; a repeated tag
   * appears here twice.
   */
  private var itemTags: MutableList<String>? = null
  private var selectedView: View? = null
  private var selectedItem: BottomBarItem? = null
  private var itemSelectedListener: OnItemClickListener? = null

  override fun generateDefaultLayoutParams(): LayoutParams? {
    return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  override fun generateLayoutParams(p: ViewGroup.LayoutParams?): LayoutParams? {
    return LayoutParams(p)
  }

  override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams? {
    return LayoutParams(context, attrs)
  }

  /**
   * An unknown tag is ignored; a known item's view must be a FrameLayout or the cast throws.
   */
  fun showBadge(tag: String, count: Int = 0) {
    val bbi = this.items!![tag]
    if (bbi != null) {
      BadgeHelper.showBadge(bbi.getTextView()!!, bbi.getItemView() as FrameLayout, count)
    }
  }

  fun hideBadge(tag: String) {
    val bbi = this.items!![tag]
    if (bbi != null) {
      BadgeHelper.clearBadge(bbi.getItemView() as FrameLayout)
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    val itemCount = childCount
    val padding = paddingLeft + paddingRight
    val availableWidth = measuredWidth - padding
    if (itemCount == 0) {
      return
    }
    // Integer division, e.g. measuredWidth 1000 with padding 20 and 20 gives 960 / 3 = 320, so
    // child 1 spans 340 to 660; any remainder is left empty at the right edge.
    val itemW = availableWidth / itemCount
    for (i in 0 until itemCount) {
      val child = getChildAt(i)
      val cl = i * itemW + paddingLeft
      child.layout(
        cl,
        paddingTop,
        cl + itemW,
        measuredHeight - paddingBottom
      )
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val horizontal = paddingLeft + paddingRight
    val vertical = paddingTop + paddingBottom
    val availableWidth = width - horizontal
    val itemCount = childCount
    // Height becomes the tallest child plus vertical padding, resolved against the parent spec;
    // with no children only the padding is requested.
    var maxH = 0
    if (itemCount == 0) {
      setMeasuredDimension(
        resolveSize(width, widthMeasureSpec),
        resolveSize(maxH + vertical, heightMeasureSpec)
      )
      return
    }
    val itemW = availableWidth / itemCount
    for (i in 0 until itemCount) {
      val child = getChildAt(i)
      val lp = child.layoutParams as ViewGroup.MarginLayoutParams
      // A non-negative itemW makes getChildMeasureSpec return an exact width of itemW, while the
      // height follows the child's own lp.height.
      child.measure(
        ViewGroup.getChildMeasureSpec(
          widthMeasureSpec,
          horizontal,
          itemW
        ),
        ViewGroup.getChildMeasureSpec(
          heightMeasureSpec,
          vertical,
          lp.height
        )
      )
      val h = child.measuredHeight
      if (maxH < h) {
        maxH = h
      }
    }
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(maxH + vertical, heightMeasureSpec))
  }

  /**
   * Each call appends views. An entry with a repeated tag replaces the earlier map entry, and
   * the position tag restarts at 0 on every call.
   */
  fun setItems(bottomBarItems: ItemList<out BottomBarItem>) {
    val itemClickListener = ItemClickListener()
    if (this.items == null) {
      this.items = LinkedHashMap(3)
      this.itemTags = ArrayList(3)
    }
    for (index in 0 until bottomBarItems.size()) {
      val bottomBarItem = bottomBarItems[index]!!
      val itemView = bottomBarItem.createView(this)!!
      itemView.setTag(R.id.bottom_position, index)
      itemView.setOnClickListener(itemClickListener)

      val shouldSelect = bottomBarItem.selected
      bottomBarItem.selected = shouldSelect
      if (shouldSelect) {
        selectedItem = bottomBarItem
        selectedView = itemView
      }
      this.items!![bottomBarItem.tag!!] = bottomBarItem
      this.itemTags!!.add(bottomBarItem.tag!!)
      addView(itemView)
    }
  }

  fun setOnItemClickListener(l: OnItemClickListener?) {
    itemSelectedListener = l
  }

  /**
   * The old item is deselected before the lookup, so an unknown or null tag leaves no item
   * selected and the listener is not called.
   */
  fun setSelectedItemView(tag: String?) {
    if (selectedItem != null) {
      selectedItem!!.selected = false
      selectedItem = null
    }
    val item = this.items!![tag]
    if (item != null) {
      item.selected = true
      if (itemSelectedListener != null) {
        // The position reported is the item's own index field, not the bottom_position tag set in
        // setItems.
        itemSelectedListener!!.onItemSelected(item.tag, item.getItemView(), item.index)
      }
      selectedItem = item
      selectedView = selectedItem?.getItemView()
    }
  }

  /**
   * Does nothing before setItems; an index outside itemTags throws IndexOutOfBoundsException.
   */
  fun setSelectedItemView(index: Int) {
    if (this.itemTags != null)
      this.setSelectedItemView(this.itemTags!![index])
  }

  interface OnItemClickListener {
    /**
     * @param tag 对应 BottomBarItem.tag
     * @param currTabView item的itemView
     * @param position item的位置
     */
    fun onItemSelected(tag: String?, currTabView: View?, position: Int)
  }

  inner class ItemClickListener : View.OnClickListener {
    override fun onClick(view: View) {
      // Tapping the current selection neither reselects nor re-notifies the listener.
      if (selectedView === view) {
        return
      }
      // Block repeated taps on the same view for a short while
      view.isClickable = false
      view.postDelayed(
        ClickableResetTask(view),
        500
      )
      // The view's plain tag, separate from the keyed bottom_position tag, must hold the
      // BottomBarItem or this cast throws.
      val item = view.tag as BottomBarItem
      setSelectedItemView(item.tag)
    }

    private inner class ClickableResetTask(private val view: View) : Runnable {
      override fun run() {
        view.isClickable = true
      }
    }
  }

  /**
   * Margin-aware params so the cast in onMeasure succeeds for children created through the
   * generateLayoutParams overrides above.
   */
  class LayoutParams : ViewGroup.MarginLayoutParams {
    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs)
    constructor(lp: ViewGroup.LayoutParams?) : super(lp)
    constructor(w: Int, h: Int) : super(w, h)
  }


}
