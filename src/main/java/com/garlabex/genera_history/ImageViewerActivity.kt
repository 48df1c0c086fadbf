/*
 * Shows one image file, passed by path in the intent, full-screen in a zoomable PhotoView loaded
 * through Glide. Floating buttons let the user share the file or copy it into a folder under
 * external storage, then announce it to the media scanner. Intent booleans can hide the save
 * button or the whole menu. Each pause posts the image's list position on EventBus so another
 * screen can react to the viewer closing or backgrounding.
 */
package com.garlabex.genera_history

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dradarex.AppHolder
import org.greenrobot.eventbus.EventBus
import com.dradarex.DimenUtil
import com.dradarex.ShareHelper
import com.dradarex.FileUtils
import com.dradarex.ImageBadgePrefs
import com.dradarex.ViewerPausedEvent
import com.dradarex.Logger2
import com.dradarex.StatusBarStyler
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import java.io.File

/**
 * position stays -1 when the caller passes no position extra, and it is what onPause reports. file
 * and saveDir are filled in onCreate before any button can use them.
 */
class ImageViewerActivity : AppCompatActivity() {    private var position = 0
    private var file: File? = null
    private var saveDir: String? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the system status bar for the whole window before the layout is set.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_image)

        // The status bar is styled translucent black with alpha 100 over the full-screen image.
        val builder = StatusBarStyler.builder()
        builder.setTranslucent(true)
        builder.setColor(Color.BLACK)
        builder.setAlpha(100)
        builder.attach(this).commit()
        val intent = intent
        val path = intent.getStringExtra("com.garlabex.extra.path")
        // A null or empty path closes the screen before any view is wired; finishing inside
        // onCreate goes straight to onDestroy, so no pause event is posted.
        if (TextUtils.isEmpty(path)) {
            finish()
            return
        }
        position = intent.getIntExtra("com.garlabex.extra.position", -1)
        val hideSave = intent.getBooleanExtra("com.garlabex.extra.hide_save", false)
        val hideButton = intent.getBooleanExtra("com.garlabex.extra.hide_button", false)
        saveDir = intent.getStringExtra("com.garlabex.extra.save_dir")
        // isEmpty returned false, so path is non-null here.
        file = File(path!!)
        // The path is recorded as viewed as soon as the screen opens, before the image is even
        // loaded.
        ImageBadgePrefs.markViewed(path)
        val photoView = findViewById<PhotoView>(R.id.photo)
        val save = findViewById<FloatingActionButton>(R.id.save)
        val share = findViewById<FloatingActionButton>(R.id.share)
        if (hideSave) {
            save.visibility = View.GONE
        } else {
            save.visibility = View.VISIBLE
        }
        // The listener captures the File built above, so saving always copies the file that was
        // opened.
        save.setOnClickListener(createSaveClickListener(file ?: throw NullPointerException()))
        share.setOnClickListener {
            val application = AppHolder.getApplication()
            // Shares through the application object rather than this activity, passing the file's
            // absolute path.
            ShareHelper.share(application, (file ?: throw NullPointerException()).absolutePath)
        }
        Glide.with(this).load(path).into(photoView)
        if (hideButton) {
            val menu = findViewById<FloatingActionMenu>(R.id.menu)
            menu.visibility = View.GONE
        }
        // The menu is moved up only on API 19+ when a navigation bar exists, so the buttons clear
        // the bar under the full-screen window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (StatusBarStyler.hasNavigationBar(this)) {
                val menu = findViewById<FloatingActionMenu>(R.id.menu)
                val lp = menu.layoutParams
                val mp = lp as ViewGroup.MarginLayoutParams
                // The bar height is added to the existing bottom margin; a 48 px margin with a 126
                // px bar becomes 174 px.
                mp.setMargins(
                        mp.leftMargin,
                        mp.topMargin,
                        mp.rightMargin,
                        mp.bottomMargin + DimenUtil.getNavigationBarHeight(this)
                )
            }
        }
    }

    fun createSaveClickListener(file: File): View.OnClickListener {
        return View.OnClickListener {
            try {
                val sdCard = Environment.getExternalStorageDirectory()
                // With saveDir "reels" and file "a.jpg" the copy goes to <external
                // storage>/InstaSave_Downloader_GarlaBex/reels/a.jpg. Any exception is only
                // logged and no toast appears.
                val imagePath = sdCard.absolutePath + "/InstaSave_Downloader_GarlaBex/" + saveDir + "/"
                // The copy keeps the original file name inside the target folder.
                val fileNew = File(imagePath + file.name)
                FileUtils.copyFile(file, fileNew)
                Toast.makeText(this@ImageViewerActivity, "This File is saved in /sdcard/InstaSave_Downloader_GarlaBex/" + saveDir!!, Toast.LENGTH_SHORT).show()
                // The media scan broadcast asks the system to index the new copy so gallery apps
                // can list it.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(imagePath + file.name))
                sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.e("GridView", "onClick: Error: " + e.message)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Fires on every pause, including the one before the back button closes the viewer,
        // carrying -1 if no position was passed.
        EventBus.getDefault().post(ViewerPausedEvent(position))
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the home item finishes the screen, yet true is returned for every item, so none is
        // passed on for further handling.
        if (menuItem.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

}
