/*
 * Binds download tasks to list rows that show source, URL, status, time, an overflow menu and a
 * retry icon. The holder registers itself as the task's ParsingStatusListener and reads the task
 * back from itemView.tag. Because of this, entityId and setStatus work only after onBindViewHolder
 * has stored the tag. The menu either deletes the task after a confirmation dialog or posts a
 * ParseFailedEvent with the source URL over EventBus.
 */
package com.garlabex.genera_history.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.garlabex.genera_history.R
import com.garlabex.genera_history.R2
import org.greenrobot.eventbus.EventBus
import com.drakeet.multitype.ItemViewBinder
import com.dradarex.MediaUrlParser
import com.dradarex.DownloadTask as ParsingEntity
import com.dradarex.ParsingStatusListener
import com.dradarex.ParseFailedEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ParsingViewBinder : ItemViewBinder<ParsingEntity, ParsingViewBinder.ParsingViewHolder>() {
    /**
     * One formatter serves all rows and keeps only the time of day in 24-hour form, e.g. 14:05:09;
     * the date is dropped.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    class ParsingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ParsingStatusListener {
        @BindView(R2.id.source)
        lateinit var source: TextView

        @BindView(R2.id.title)
        lateinit var title: TextView

        @BindView(R2.id.status)
        lateinit var status: TextView

        @BindView(R2.id.time)
        lateinit var time: TextView

        @BindView(R2.id.more)
        lateinit var more: ImageView

        @BindView(R2.id.retry)
        lateinit var retry: ImageView

        init {
            // Fills the lateinit view fields; reading any of them before this throws.
            ButterKnife.bind(this, itemView)
        }

        // Throws a ClassCastException if the tag was never set to a task.
        override val entityId: Int
            get() = (itemView.tag as ParsingEntity).index

        // The label text comes from the task's statusText, while the passed status only drives the
        // spin.
        override fun setStatus(status: Int) {
            val statusStr = (itemView.tag as ParsingEntity).statusText
            this.status.text = statusStr
            updateRetryAnimation(status)
        }

        // Spins the retry icon while the status is 1 or 2, otherwise stops it.
        fun updateRetryAnimation(status: Int) {
            if (status == 1 || status == 2) {
                val anim = retry.animation
                // A new spin starts only when none is attached or the attached one has ended or
                // not started, so repeated calls during a spin don't restart it.
                if (anim == null) {
                    retry.startAnimation(
                        AnimationUtils.loadAnimation(
                            retry.context,
                            R.anim.rotate
                        )
                    )
                } else if (anim.hasEnded() || !anim.hasStarted()) {
                    retry.startAnimation(
                        AnimationUtils.loadAnimation(
                            retry.context,
                            R.anim.rotate
                        )
                    )
                }
            } else {
                var anim = retry.animation
                if (anim != null) {
                    anim.cancel()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ParsingViewHolder, item: ParsingEntity) {
        holder.source.text = item.sourceName
        holder.source.setBackgroundColor(item.sourceColor)
        holder.title.text = item.sourceUrl
        holder.status.text = item.statusText
        holder.time.text = timeFormat.format(Date(item.timestamp))
        // The tag is set before the listener is added, so callbacks can read the task.
        holder.itemView.tag = item
        item.addListener(holder)
        // adapterPosition can be RecyclerView.NO_POSITION (-1) while updates are pending.
        holder.itemView.setTag(R.id.position, holder.adapterPosition)
        holder.more.setOnClickListener { v ->
            val context = v.context
            val popupMenu = PopupMenu(context, holder.more)
            popupMenu.inflate(R.menu.menu_download_paring)
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.delete -> showDeleteDialog(v, item)
                    R.id.visit_site -> EventBus.getDefault().post(ParseFailedEvent(item.sourceUrl))
                }
                // Every menu click is reported as handled.
                true
            }
            // The helper shows the PopupMenu's own menu with icons forced visible, so the listener
            // set above still receives the clicks.
            val menuHelper = MenuPopupHelper(v.context, popupMenu.menu as MenuBuilder, holder.more)
            menuHelper.setForceShowIcon(true)
            menuHelper.show()
        }
        // Sets the spin state from the task's current status, because the holder may be reused
        // from a row that was spinning.
        holder.updateRetryAnimation(item.status)
        holder.retry.setOnClickListener { MediaUrlParser.parseWithRetry(item) }
    }

    private fun showDeleteDialog(view: View, item: ParsingEntity) {
        val builder = AlertDialog.Builder(view.context)
        builder.setTitle("Are you sure?")
        builder.setMessage("Delete")
        // The task is deleted only on YES; NO just closes the dialog.
        builder.setPositiveButton("YES") { _, _ -> MediaUrlParser.delete(item) }
        builder.setNegativeButton("NO") { _, _ -> }
        builder.show()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ParsingViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.item_parsing, parent, false)
        return ParsingViewHolder(view)
    }
}
