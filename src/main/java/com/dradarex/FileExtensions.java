/*
 * Sorts file extensions, given directly or taken from a URL, into numeric media categories, and
 * maps a category back to one default suffix. Six static extension sets are filled once by the
 * static initializer through the singleton. Each is* check lowercases its whole argument and then
 * does an exact set lookup. getTypeBySuffix runs those checks in a fixed order and returns the
 * code of the first match, or 100 when none matches. getSuffixByType turns a code into a dotted
 * extension.
 */
package com.dradarex;

import android.webkit.MimeTypeMap;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FileExtensions {

    public static final FileExtensions instance = new FileExtensions(); // singleton

    private FileExtensions() {
    }

    /**
     * Raw sets of lowercase extensions without dots. Lookups are exact string matches, so the is*
     * methods lowercase their input first.
     */
    private static final Set videoExtensions = new LinkedHashSet();

    private static final Set audioExtensions = new LinkedHashSet();

    private static final Set imageExtensions = new LinkedHashSet();

    private static final Set apkExtensions = new LinkedHashSet();

    private static final Set archiveExtensions = new LinkedHashSet();

    private static final Set documentExtensions = new LinkedHashSet();

    static {
        // Static initializers run in textual order, so these calls come after the set fields above
        // are created. Moving this block above those fields would make the init methods see null
        // sets.
        instance.initAudio();
        instance.initVideo();
        instance.initImages();
        instance.initApk();
        instance.initArchives();
        instance.initDocuments();
    }

    private final void initApk() {
        // The size check makes each init method add its entries only once, even if it is called
        // again.
        if (apkExtensions.size() == 0) {
            apkExtensions.add("apk");
        }

    }

    private final void initImages() {
        if (imageExtensions.size() == 0) {
            imageExtensions.add("jpeg");
            imageExtensions.add("gif");
            imageExtensions.add("bmp");
            imageExtensions.add("jpg");
            imageExtensions.add("png");
        }
    }

    private final void initAudio() {
        if (audioExtensions.size() == 0) {
            // This set holds strings such as "x-wav" and "mp4a-latm" beside plain extensions. Any
            // of them counts as audio when it is passed in exactly, in any letter case.
            audioExtensions.add("mpeg");
            audioExtensions.add("x-mpeg3");
            audioExtensions.add("x-wav");
            audioExtensions.add("wma");
            audioExtensions.add("ogg");
            audioExtensions.add("mp3");
            audioExtensions.add("wav");
            audioExtensions.add("m4a");
            audioExtensions.add("amr");
            audioExtensions.add("mpeg3");
            audioExtensions.add("ape");
            audioExtensions.add("mp4a-latm");
            audioExtensions.add("mp4a");
        }

    }

    private final void initVideo() {
        if (videoExtensions.size() == 0) {
            videoExtensions.add("mp4");
            videoExtensions.add("3gp");
            videoExtensions.add("wmv");
            videoExtensions.add("avi");
            videoExtensions.add("rm");
            videoExtensions.add("rmvb");
            videoExtensions.add("mkv");
            videoExtensions.add("flv");
            videoExtensions.add("mov");
        }

    }

    private final void initDocuments() {
        if (documentExtensions.size() == 0) {
            documentExtensions.add("docx");
            documentExtensions.add("ppt");
            documentExtensions.add("ppx");
            documentExtensions.add("txt");
            documentExtensions.add("pps");
            documentExtensions.add("pdf");
            documentExtensions.add("pptx");
            documentExtensions.add("doc");
            documentExtensions.add("xlsx");
            documentExtensions.add("chm");
            documentExtensions.add("xls");
        }

    }

    private final void initArchives() {
        if (archiveExtensions.size() == 0) {
            archiveExtensions.add("zip");
            archiveExtensions.add("rar");
        }

    }

    /**
     * Only the bare extension matches: "RAR" is lowercased to "rar" and matches, but ".rar" or
     * "file.rar" do not, because the whole string is looked up.
     */
    public final boolean isArchive(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        Set extensions = archiveExtensions;
        String lower = str.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lower, "(this as java.lang.String).toLowerCase()");
        return extensions.contains(lower);
    }

    public final boolean isApk(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        Set extensions = apkExtensions;
        String lower = str.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lower, "(this as java.lang.String).toLowerCase()");
        return extensions.contains(lower);
    }

    public final int getTypeFromUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // MimeTypeMap returns the extension without its dot, and an empty string when the URL has
        // none. An empty extension is in no set, so the result is 100. A path ending in clip.MP4
        // gives "MP4", which is lowercased later and maps to 1.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
        Intrinsics.checkNotNullExpressionValue(fileExtension, "fileExtension");
        return getTypeBySuffix(fileExtension);
    }

    /**
     * Codes: audio 4, video 1, image 2, apk 5, archive 6, document 7, anything else 100; this
     * method never returns 3. The first set that matches decides the code, so the order would
     * matter if a string were added to two sets. Example: "JPG" fails the audio and video checks,
     * passes the image check and gives 2.
     */
    public final int getTypeBySuffix(String suffix) {
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        byte type;
        if (this.isAudio(suffix)) {
            type = 4;
        } else if (this.isVideo(suffix)) {
            type = 1;
        } else if (this.isImage(suffix)) {
            type = 2;
        } else if (this.isApk(suffix)) {
            type = 5;
        } else if (this.isArchive(suffix)) {
            type = 6;
        } else if (this.isDocument(suffix)) {
            type = 7;
        } else {
            type = 100;
        }

        return type;
    }

    public final boolean isImage(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        Set extensions = imageExtensions;
        String lower = str.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lower, "(this as java.lang.String).toLowerCase()");
        return extensions.contains(lower);
    }

    public final boolean isAudio(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        Set extensions = audioExtensions;
        String lower = str.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lower, "(this as java.lang.String).toLowerCase()");
        return extensions.contains(lower);
    }

    public final boolean isDocument(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        Set extensions = documentExtensions;
        String lower = str.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lower, "(this as java.lang.String).toLowerCase()");
        return extensions.contains(lower);
    }

    public final boolean isVideo(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        Set extensions = videoExtensions;
        String lower = str.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lower, "(this as java.lang.String).toLowerCase()");
        return extensions.contains(lower);
    }

    /**
     * Gives one representative dotted extension per code, so it reverses getTypeBySuffix only for
     * that extension: code 2 gives ".png" even when the original name ended in "jpg".
     */
    public final String getSuffixByType(int type) {
        String suffix;
        switch(type) {
            case 1:
                suffix = ".mp4";
                break;
            case 2:
                suffix = ".png";
                break;
            case 3:
            // Code 3, code 100 and any other unlisted code all share this branch.
            default:
                suffix = ".unknown";
                break;
            case 4:
                suffix = ".mp3";
                break;
            case 5:
                suffix = ".apk";
                break;
            case 6:
                suffix = ".rar";
                break;
            case 7:
                suffix = ".txt";
        }

        return suffix;
    }
}
