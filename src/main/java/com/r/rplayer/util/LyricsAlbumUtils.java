/*
 * Fetches lyrics and album art from a remote music API, keeps them as .lrc and .jpg files under a
 * storage root, and reads them back or extracts embedded art from audio. The public async methods
 * each start a plain Thread, do blocking HTTP with HttpURLConnection, parse JSON with org.json,
 * and report through one of the nested callback interfaces. File paths all come from baseDir plus
 * a name passed through toSafeName, so a save and a later read use the same key. initStorage
 * should run before any path is built, because it replaces the default root that every path method
 * reads.
 */
package com.r.rplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.target.Target;
import com.r.rplayer.search.SongInfo;

public class LyricsAlbumUtils {

    private static final String TAG = "LyricsAlbumUtils";

    /**
     * Shared storage root read by getPicDir and getLrcDir on every call; it starts under the
     * external storage root and is replaced by initStorage, so paths built before and after that
     * call differ.
     */
    private static String baseDir = Environment.getExternalStorageDirectory()
        .getAbsolutePath() + File.separator + "Rplayer";

    /**
     * Downloads a lyric on a worker thread and writes it to the lrc directory under the sanitized
     * name. With getByJson true the body is parsed as JSON and its "lyric" field is kept;
     * otherwise the raw text is kept.
     */
    public static void saveLrcAsync(String name, boolean getByJson, String address, SaveCallback callback) {

        // Sanitizing happens before the thread starts so the anonymous class captures one
        // effectively final name, held in finalName.
        name = toSafeName(name);

        String finalName = name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String lyric = getByJson ? fetchLyricFromJson(address) : downloadText(address);
                boolean saveSuccess = false;
                // Both fetch helpers return an empty string on any failure, so an empty result
                // skips the write instead of creating an empty .lrc file.
                if (!TextUtils.isEmpty(lyric)) {
                    saveSuccess = saveLrc(finalName, lyric);
                }
                // Only onLyricSaved is called, and only after saveLrc returns true; a failed
                // download or write leaves the caller without any callback.
                if (saveSuccess) {
                    if (callback != null) {
                        callback.onLyricSaved();
                    }
                }
            }
        }).start();
    }

    /**
     * Searches the API by name on a worker thread, takes the first hit, resolves its picture URL
     * and optionally saves its lyric and picture, then reports picUrl and lyric text through
     * PathCallback. Network, URL or JSON failures report onResult(null, "").
     */
    public static void searchSongInfoAsync(Context context, String name, boolean downloadPic, boolean downloadLrc, PathCallback callback) {

        name = toSafeName(name);
        final String finalName = name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encodedName = finalName;
                try {
                    // Form encoding turns spaces into plus signs, e.g. "Song Live" becomes
                    // "Song+Live"; if the charset were missing the unencoded name is used.
                    encodedName = URLEncoder.encode(finalName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Twenty results are requested, but only index 0 of the returned array is read
                // below.
                final int pages = 1;
                final int count = 20;
                String searchUrl = API_HEADER + API_TYPE_SEARCH + API_SOURCE_NETEASE +
                        ("&pages="+pages)+("&count="+count)+("&name="+encodedName);

                HttpURLConnection connection = null;
                try {
                    // apiUrl rewrites the base hosts from system properties before the URL is
                    // opened.
                    URL url = new URL(apiUrl(searchUrl));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(8000);
                    connection.setConnectTimeout(8000);
                    InputStream inputStream;
                    int code = -1;
                    code = connection.getResponseCode();
                    // 200, 201 and 202 read the normal body; any other status reads the error
                    // body, which then usually fails the JSON parse and ends in the JSONException
                    // branch, or throws when there is none.
                    if (code != HttpURLConnection.HTTP_ACCEPTED
                            && code != HttpURLConnection.HTTP_OK
                            && code != HttpURLConnection.HTTP_CREATED) {
                        inputStream = connection.getErrorStream();
                        if (inputStream == null) {
                            throw new IOException("HTTP " + code);
                        }
                    } else {
                        inputStream = connection.getInputStream();
                    }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String lineString;
                    String jsonString = "";
                    while ((lineString = bufferedReader.readLine()) != null){
                        // Lines are joined with no separator, which is harmless for JSON but would
                        // merge lines of any plain-text body.
                        jsonString += lineString;
                    }
                    bufferedReader.close();
                    inputStream.close();
                    // The search response must be a top-level JSON array; an object or an HTML
                    // error page throws JSONException.
                    JSONArray jsonArray = new JSONArray(jsonString);
                    // An empty result array falls through without calling the callback at all.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String songMid = jsonObject.getString("id");
                        String picId = jsonObject.getString("pic_id");
                        // getString throws JSONException when a key is absent, which aborts the
                        // whole search into the failure callback.
                        String lyricId = jsonObject.getString("lyric_id");

                        String picUrl = API_URL_PIC
                                .replace("{pic_id}", picId);
                        String lrcUrl = API_URL_LYRIC
                                .replace("{lyric_id}", lyricId);

                        // This URL, filled from the lyric template, is the one actually downloaded
                        // when downloadLrc is set.
                        String lyricUrl = LYRIC_SEARCH_URL
                                .replace("{lyric_id}", lyricId);

                        // A second request resolves the picture id to an image URL; getInputStream
                        // throws IOException on an error status, which reaches the outer catch.
                        URL url2 = new URL(apiUrl(picUrl));
                        HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
                        connection2.setRequestMethod("GET");
                        connection2.setReadTimeout(8000);
                        connection2.setConnectTimeout(8000);
                        inputStream = connection2.getInputStream();
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream));
                        String lineString2;
                        String jsonString2 = "";
                        while ((lineString2 = bufferedReader2.readLine()) != null){
                            jsonString2 += lineString2;
                        }
                        bufferedReader2.close();
                        inputStream.close();
                        connection2.disconnect();
                        JSONObject jsonObject2 = new JSONObject(jsonString2);
                        // If the response has no "url" key, picUrl keeps the lookup request URL
                        // built above, and that value is what gets downloaded and reported.
                        try {
                            picUrl = jsonObject2.getString("url");
                            // Every occurrence of "300y300" in the returned URL becomes "500y500";
                            // a URL without it passes through unchanged.
                            picUrl = picUrl.replace("300y300", "500y500");
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The lyric text stays empty unless it is downloaded below
                        String lrcContent = "";
                        // The downloaded text is reported even when saveLrc fails, since its
                        // return value is not checked.
                        if (downloadLrc) {
                            lrcContent = downloadText(lyricUrl);
                            if (!TextUtils.isEmpty(lrcContent)) {
                                saveLrc(finalName, lrcContent);
                            }
                        }
                        // Copies into final locals because the anonymous Runnable can only capture
                        // effectively final variables.
                        final String finalPicUrl = picUrl;
                        final String finalLrcContent = lrcContent;
                        Runnable result = new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(finalPicUrl, finalLrcContent);
                                }
                            }
                        };
                        // A downloaded picture is reported once it is saved
                        if (downloadPic) {
                            // The callback runs from the Glide target only after the JPEG is
                            // written; if the load or the write fails, onResult is never called.
                            downloadAlbumPic(context, finalName, picUrl, result);
                        } else {
                            result.run();
                        }
                    };
                } catch (MalformedURLException malformedURLException) {
                    malformedURLException.printStackTrace();
                    if (callback != null) {
                        callback.onResult(null, "");
                    }
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                    if (callback != null) {
                        callback.onResult(null, "");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (callback != null) {
                        callback.onResult(null, "");
                    }
                }finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Turns a track or file name into a file-name key used by every path helper. Example: "Song
     * [Live].mp3" drops the extension to "Song [Live]", loses the brackets to "Song Live". A
     * second pass leaves a sanitized name unchanged, so callers may sanitize before calling
     * getPicPath or getLrcPath.
     */
    private static String toSafeName(String name) {

        if (name == null) {
            // A null name maps to a single space, so all null names share the same " .jpg" and "
            // .lrc" files.
            return " ";
        }else if (name.contains(".")) {
            // Everything from the last dot on is cut, e.g. "a.b.mp3" becomes "a.b"; remaining dots
            // are then turned into spaces, giving "a b".
            name = name.substring(0,name.lastIndexOf("."));
        }
        name = name.replace("[", "").replace("]","");
        // Characters &, dot, comma, ? and / become spaces, so "A/B" becomes "A B" and cannot
        // create subdirectories.
        name = name.replaceAll("[&.,?/]", " ");
        return name;
    }


    /**
     * Makes sure the picture directory and its .nomedia marker exist, then loads the URL through
     * Glide at full size and writes it as JPEG under the sanitized name. The runnable is invoked
     * only after a successful write.
     */
    private static void downloadAlbumPic(Context context, String name, String url, Runnable runnable) {

        String tempDirPath = getPicDir();
        File picDir = new File(tempDirPath);
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        // A .nomedia file tells the Android media scanner to skip this directory, so cached covers
        // do not appear in gallery apps.
        tempDirPath += File.separator + ".nomedia";
        File noMedia = new File(tempDirPath);
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The target path is fixed before the asynchronous load so the callback writes to the name
        // given at call time.
        String picPath = getPicPath(name);
        com.bumptech.glide.RequestBuilder<Bitmap> load = com.bumptech.glide.Glide.with(context).asBitmap();
        load.load(url);
        // SIZE_ORIGINAL asks Glide not to downscale, so the file keeps the image's own dimensions.
        load.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                if (bitmap != null){
                    FileOutputStream fos;
                    try {
                        // FileOutputStream truncates any existing picture with the same name.
                        fos = new FileOutputStream(picPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        if (runnable != null) {
                            runnable.run();
                        }
                        // The log runs after the callback, so it is skipped if the callback
                        // throws.
                        Log.d(TAG, "downloadPicture: name = " + name + "   url = " + url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    
    /**
     * Reads a cached cover with a 500 by 500 requested size, returning null when no file exists
     * for the name.
     */
    public static Bitmap getAlbumPic(String name) {
        return decodeSampledBitmapFromFile(name,500,500);
    }
    
    /**
     * Checks for the file first and returns null when absent; otherwise decoding is delegated to
     * RoundedBitmaps.decodeSampledBitmap with the requested size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String name, int reqWidth, int reqHeight) {
        String picPath = getPicPath(name);
        File file = new File(picPath);
        return file.exists() ? RoundedBitmaps.decodeSampledBitmap(picPath,reqWidth,reqHeight) : null;
    }

    /**
     * Returns the cached cover file for callers that need a File, or null if none was saved.
     */
    public static File getAlbumPicFile(String name) {
        String picPath = getPicPath(name);
        File file = new File(picPath);
        return file.exists() ? file : null;
    }


    /**
     * Reads a saved lyric as UTF-8 text, returning an empty string when the file is missing or
     * unreadable.
     */
    public static String readLrcByName(String name) {
        String finalLrcPath = getLrcPath(name);
        File lrc = new File(finalLrcPath);
        String content = "";
        if (lrc.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(lrc);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
                String tempString = "";
                while((tempString = reader.readLine()) != null) {
                    // Each line has "&apos;" restored to an apostrophe and every "//" turned into
                    // a space before it is kept.
                    tempString = tempString.replace("&apos;","'");
                    tempString = tempString.replace("//", " ");
                    // Every line, including the last, gets a trailing newline, so a one-line file
                    // yields "line\n".
                    content += tempString + "\n";
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * URL templates whose {lyric_id}, {pic_id} and {mid} placeholders are filled with
     * String.replace; API_HEADER, API_TYPE_SEARCH and API_SOURCE_NETEASE are concatenated in that
     * order with query parameters appended.
     */
    private static String LYRIC_SEARCH_URL = "https://lyrics-api.example/163-api/index_cn.php?type=lrc&id={lyric_id}";
    private static String API_TYPE_SEARCH = "types=search&";
    private static String API_SOURCE_NETEASE = "source=netease";
    private static String API_HEADER = "http://music-api.example/music/api.php?&";
    private static String API_URL_LYRIC = "http://music-api.example/music/api.php?&types=lyric&id={lyric_id}&source=netease";
    private static String API_URL_PIC = "http://music-api.example/music/api.php?&types=pic&id={pic_id}&source=netease";

    /** The API bases, pointed elsewhere (a stand-in on this machine) by the rplayer.musicApi and rplayer.lyricApi properties. */
    private static String apiUrl(String url) {
        // Both replacements run on every URL; a URL that contains neither base, such as a redirect
        // Location, passes through unchanged.
        return url.replace("http://music-api.example", System.getProperty("rplayer.musicApi", "http://music-api.example"))
                .replace("https://lyrics-api.example", System.getProperty("rplayer.lyricApi", "https://lyrics-api.example"));
    }

    /**
     * Searches the API for up to 50 songs on a worker thread and, for each hit, resolves its
     * picture URL and builds a SongInfo. The full list goes to onSearchResult once; an empty
     * result or any error calls onSearchFailed.
     */
    public static void searchSongList(String name, SearchCallback callback) {

        name = toSafeName(name);

        final String finalName = name;
        // The list belongs to this call only and is handed to the callback without further
        // copying.
        ArrayList<SongInfo> songList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encodedName = finalName;
                try {
                    encodedName = URLEncoder.encode(finalName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpURLConnection connection = null;
                String searchUrl = API_HEADER + API_TYPE_SEARCH + API_SOURCE_NETEASE +
                        ("&pages=1")+("&count=50")+("&name="+encodedName);
                try {
                    URL url = new URL(apiUrl(searchUrl));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(8000);
                    connection.setConnectTimeout(8000);
                    InputStream inputStream;
                    int code = -1;
                    code = connection.getResponseCode();
                    Log.d(TAG, "run: code = " + code);
                    if (code != HttpURLConnection.HTTP_ACCEPTED
                            && code != HttpURLConnection.HTTP_OK
                            && code != HttpURLConnection.HTTP_CREATED) {
                        inputStream = connection.getErrorStream();
                        if (inputStream == null) {
                            throw new IOException("HTTP " + code);
                        }
                    } else {
                        inputStream = connection.getInputStream();
                    }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String lineString;
                    String jsonString = "";
                    while ((lineString = bufferedReader.readLine()) != null){
                        jsonString += lineString;
                    }
                    bufferedReader.close();
                    inputStream.close();
                    // The search connection is released before the per-song requests start; the
                    // finally block disconnects it again.
                    connection.disconnect();
                    JSONArray jsonArray = new JSONArray(jsonString);
                    if (jsonArray.length() > 0) {
                        // Each song costs one more blocking picture lookup, so 50 hits mean 51
                        // sequential requests before any result is delivered.
                        for (int i = 0;i < jsonArray.length();i ++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String songMid = jsonObject.getString("id");
                            String picId = jsonObject.getString("pic_id");
                            String lyricId = jsonObject.getString("lyric_id");
                            String songName = jsonObject.getString("name");
                            JSONArray singerArray = jsonObject.getJSONArray("artist");
                            String artist = "";
                            // Artist names are joined with commas and no spaces, e.g. ["A","B"]
                            // gives "A,B"; an empty array gives "".
                            for (int j = 0;j < singerArray.length();j ++) {
                                artist += singerArray.getString(j);
                                if (j < singerArray.length() - 1) {
                                    artist += ",";
                                }
                            }
                            String songUrl = API_URL_SONG
                                    .replace("{mid}", songMid);

                            String picUrl = API_URL_PIC
                                    .replace("{pic_id}", picId);

                            String lyricUrl = LYRIC_SEARCH_URL
                                    .replace("{lyric_id}", lyricId);

                            String lrcUrl = API_URL_LYRIC
                                    .replace("{lyric_id}", lyricId);

                            // A failing picture lookup throws out of the loop, so one bad entry
                            // discards the whole list and reports failure.
                            URL url2 = new URL(apiUrl(picUrl));
                            HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
                            connection2.setRequestMethod("GET");
                            connection2.setReadTimeout(8000);
                            connection2.setConnectTimeout(8000);
                            inputStream = connection2.getInputStream();
                            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream));
                            String lineString2;
                            String jsonString2 = "";
                            while ((lineString2 = bufferedReader2.readLine()) != null){
                                jsonString2 += lineString2;
                            }
                            bufferedReader2.close();
                            inputStream.close();
                            connection2.disconnect();
                            JSONObject jsonObject2 = new JSONObject(jsonString2);
                            // When the lookup has no "url" key, picUrl keeps the lookup request
                            // URL.
                            try {
                                picUrl = jsonObject2.getString("url");
                                picUrl = picUrl.replace("300y300", "500y500");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Path holds the song URL request, extra holds the API lyric URL, and
                            // lyricUrl holds the URL from the lyric template.
                            SongInfo info = new SongInfo();
                            info.setPath(songUrl);
                            info.setExtra(lrcUrl);
                            info.setLyricUrl(lyricUrl);
                            info.setPicUrl(picUrl);
                            info.setTitle(songName);
                            info.setArtist(artist);
                            songList.add(info);
                        }
                        if (callback != null) {
                            callback.onSearchResult(songList);
                        }
                    } else {
                        // An empty array is treated the same as an error.
                        if (callback != null) {
                            callback.onSearchFailed();
                        }
                    }
                } catch (MalformedURLException malformedURLException) {
                    malformedURLException.printStackTrace();
                    if (callback != null) {
                        callback.onSearchFailed();
                    }
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                    if (callback != null) {
                        callback.onSearchFailed();
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (callback != null) {
                        callback.onSearchFailed();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    private static String API_URL_SONG = "http://music-api.example/music/api.php?&types=url&id={mid}&source=netease";

    /**
     * Fetches a URL as text, keeping line breaks, and returns an empty string on failure.
     */
    private static String downloadText(String address) {
        String content = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiUrl(address));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // Reading a header sends the request; if a Location header is present, one follow-up
            // request is made to that address as given, without apiUrl and without timeouts.
            String location = connection.getHeaderField("Location");
            if (location != null) {
                connection.disconnect();
                url = new URL(location);
                connection = (HttpURLConnection) url.openConnection();
            }
            InputStream inputStream;
            inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String lineString;
            StringBuilder sb = new StringBuilder();
            while ((lineString = bufferedReader.readLine()) != null) {
                // Each line is followed by "\n", so the lyric keeps its line structure when saved.
                sb.append(   lineString  );
                sb.append("\n");
            }
            content = sb.toString();

            bufferedReader.close();
            inputStream.close();
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (IOException iOException) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // content is assigned only after the whole body is read, so a failure mid-read still
        // returns "".
        return content;
    }

    /**
     * Fetches a JSON object and returns its "lyric" field, or an empty string when the request,
     * the parse or the key lookup fails.
     */
    private static String fetchLyricFromJson(String address) {
        String content = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiUrl(address));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            InputStream inputStream;
            inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String lineString;
            String jsonString = "";
            while ((lineString = bufferedReader.readLine()) != null){
                jsonString += lineString;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            content = jsonObject.getString("lyric");
            // Streams are closed only on the success path; the finally block still disconnects in
            // every case.
            inputStream.close();
            bufferedReader.close();
            connection.disconnect();
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }

    /**
     * Loads a lyric on a worker thread and passes the text, possibly empty on failure, to
     * onLyricLoaded; nothing is written to disk.
     */
    public static void saveLrcFromJsonAsync(boolean getByJson, String address, LyricCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = getByJson ? fetchLyricFromJson(address) : downloadText(address);
                if (callback != null) {
                    callback.onLyricLoaded(content);
                }
            }
        }).start();
    }

    /**
     * Built from baseDir at call time, so it follows any later initStorage call.
     */
    public static String getPicDir() {
        return  baseDir + File.separator + "pic";
    }

    public static String getLrcDir() {
        return  baseDir + File.separator + "lrc";
    }

    /**
     * Example: "Song [Live].mp3" maps to the pic directory plus "Song Live.jpg".
     */
    public static String getPicPath(String name) {
        name = toSafeName(name);
        return  getPicDir() + File.separator + name + ".jpg";
    }

    /**
     * Uses the same sanitizing as getPicPath, so saveLrc and readLrcByName agree on the file for a
     * given raw name.
     */
    public static String getLrcPath(String name) {
        name = toSafeName(name);
        return  getLrcDir() + File.separator + name + ".lrc";
    }

    /**
     * Points baseDir at the app's external files directory, which needs no storage permission on
     * recent Android; call it before building any path.
     */
    public static void initStorage(Context context) {
        // getExternalFilesDir returns null when shared storage is not available.
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir != null) {
            baseDir = externalDir.getAbsolutePath();
        } else {
            // 如果 getExternalFilesDir 返回 null，则尝试使用外部应用特定目录
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + context.getPackageName() + "/files";
        }
    }

    /**
     * Blocking call that returns the "url" field of a JSON response, or "" on any failure; on
     * Android it must run off the main thread, which rejects network access.
     */
    public static String fetchUrlFromJson(String address) {
        String content = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiUrl(address));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            InputStream inputStream;
            int code = -1;
            code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_ACCEPTED
                && code != HttpURLConnection.HTTP_OK
                && code != HttpURLConnection.HTTP_CREATED) {
                inputStream = connection.getErrorStream();
                if (inputStream == null) {
                    throw new IOException("HTTP " + code);
                }
            } else {
                inputStream = connection.getInputStream();
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String lineString;
            String jsonString = "";
            while ((lineString = bufferedReader.readLine()) != null){
                jsonString += lineString;
            }
            bufferedReader.close();
            inputStream.close();
            connection.disconnect();
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "url" key throws JSONException and leaves content empty.
            content = jsonObject.getString("url");
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }

    /**
     * Writes a bitmap as a quality-100 JPEG under the sanitized name, creating the picture
     * directory if needed; a null bitmap is ignored.
     */
    public static void savePicture(String name, Bitmap bmp){
        if (bmp == null) {
            return;
        }
        String dir = getPicDir();
        File picDir = new File(dir);
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        String picPath = getPicPath(name);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(picPath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes lyric text as UTF-8 to the lrc file for the name, replacing any old content, and
     * returns true once the data is flushed or false on an I/O error.
     */
    public static boolean saveLrc(String name, String data){
        String downloadDir = getLrcDir();
        String finalLrcPath = getLrcPath(name);
        File lrc = new File(finalLrcPath);
        File downloadDirFile = new File(downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }
        if (!lrc.exists()) {
            try {
                // A failed createNewFile is only logged; the FileOutputStream below attempts to
                // create the file again.
                lrc.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos;
        BufferedWriter bw = null;
        try {
            fos = new FileOutputStream(lrc);
            OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            bw = new BufferedWriter(writer);

            bw.write(data);
            bw.flush();
            Log.d(TAG, "saveLrc: " + name);
            // true is returned after the flush, so a later error in close does not change the
            // result.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Starts the picture download for a sanitized name and calls onPictureDownloaded only after
     * the file is written; a failed load or write never calls back.
     */
    public static void downloadAlbumPicAsync(Context context, String name, String url, SaveCallback callback) {

        name = toSafeName(name);
        String finalName = name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable downloadFinish = new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPictureDownloaded();
                        }
                    }
                };
                LyricsAlbumUtils.downloadAlbumPic(context, finalName, url, downloadFinish);
            }
        }).start();
    }

    /**
     * Shared by the picture and lyric save paths; each path calls only its own method.
     */
    public interface SaveCallback {
        void onPictureDownloaded();
        void onLyricSaved();
    }

    /**
     * Receives the loaded lyric text, which is empty when loading failed.
     */
    public interface LyricCallback {
        void onLyricLoaded(String lyric);
    }

    /**
     * Exactly one of these is called per search, on the worker thread.
     */
    public interface SearchCallback {
        void onSearchFailed();
        void onSearchResult(ArrayList<SongInfo> songList);
    }

    /**
     * On failure picUrl is null and lyric is empty; on success lyric is empty when downloadLrc was
     * false or the download failed.
     */
    public interface PathCallback {
        void onResult(String picUrl, String lyric);
    }

    /**
     * Extracts the art embedded in an audio file at a Uri string and decodes it; returns null when
     * there is none or anything throws.
     */
    public static Bitmap getBmpFromPath(Context context, String path) {
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.parse(path);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            mmr.setDataSource(context, uri);
            byte[]imgs = mmr.getEmbeddedPicture();
            // The retriever is released right after copying the picture bytes, since decoding
            // needs only the byte array.
            mmr.release();
            if (imgs != null) {
                bitmap = BitmapFactory.decodeByteArray(imgs,0, imgs.length);
                if (bitmap != null) {
                    // Allocation size is shown in KB by integer division, e.g. a 500 by 500
                    // ARGB_8888 bitmap has 1,000,000 bytes and logs 976KB.
                    Log.d(TAG, "getEmbeddedPicture: bitmapSize: " + (bitmap.getAllocationByteCount()) / 1024 + "KB");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Extracts embedded art on a worker thread, caches it as the name's cover when found, then
     * passes the bitmap or null to the callback.
     */
    public static void getBmpFromPathAsync(Context context, String name, String path, BitmapCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBmpFromPath(context, path);
                if (bitmap != null) {
                    savePicture(name, bitmap);
                }
                if (callback != null) {
                    callback.onBitmapReady(bitmap);
                }
            }
        }).start();
    }

    /**
     * Receives the extracted bitmap, or null when the file had none or extraction failed.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
