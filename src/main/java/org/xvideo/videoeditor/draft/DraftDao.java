package org.xvideo.videoeditor.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The drafts: a row of drafbox_prj for each (its name and list details) and a project file that
 * holds the draft with its project as JSON. Keeps the draft being edited (the current draft), which
 * saveDraft writes.
 */
public class DraftDao {
    private static final String TABLE = "drafbox_prj";
    // Drafts written now keep text and sticker places in the live fields.
    private static final int VERSION_CODE = 1;

    // Set by findDraft when clips of the draft were removed because their files are gone.
    public static boolean hasDeletedClip;

    private Context context;
    private DraftEntity currentDraft;
    private Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    public DraftDao(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------ the current draft

    public synchronized DraftEntity getCurrentDraft() {
        return currentDraft;
    }

    public synchronized void setCurrentDraft(DraftEntity draft) {
        currentDraft = draft;
    }

    /**
     * Makes a new current draft of the project and writes its project file; its row is written
     * by saveDraftInfo.
     */
    public synchronized void setCurrentDraft(MediaDatabase database) {
        DraftEntity draft = newDraft();
        setProject(draft, database);
        writeProjectFile(draft);
        currentDraft = draft;
    }

    public synchronized void resetCurrentDraft() {
        currentDraft = null;
    }

    /**
     * Saves the project as the current draft (a new one if there is none): its project file and
     * its row. A project without clips is not saved.
     */
    public synchronized boolean saveDraft(MediaDatabase database) {
        if (database == null || database.getClipArray().isEmpty()) {
            return false;
        }
        if (currentDraft == null) {
            currentDraft = newDraft();
        }
        setProject(currentDraft, database);
        return writeProjectFile(currentDraft) && saveDraftInfo(currentDraft);
    }

    /**
     * Deletes the current draft once its video is exported.
     */
    public synchronized void deleteDraftBoxAfterExport() {
        if (currentDraft != null) {
            deleteDraftInfo(currentDraft);
            currentDraft = null;
        }
    }

    // ------------------------------------------------------------ the rows

    /**
     * count drafts from the offset-th, newest first, without their projects.
     */
    public synchronized List<DraftEntity> getDraftList(int offset, int count) {
        return query("select * from " + TABLE + " order by show_time desc limit ? offset ?",
                new String[] {String.valueOf(count), String.valueOf(offset)});
    }

    public synchronized int getDraftCount() {
        SQLiteDatabase db = open();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * The draft of that name, or of copies of it, with the highest copy number; or null.
     */
    public synchronized DraftEntity getDraftByName(String name) {
        List<DraftEntity> drafts = query("select * from " + TABLE
                + " where draf_name = ? or ordinal_name = ? order by ordinal desc limit 1",
                new String[] {name, name});
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    /**
     * Writes the draft's row, adding it when its project file has none yet.
     */
    public synchronized boolean saveDraftInfo(DraftEntity draft) {
        SQLiteDatabase db = open();
        if (db == null) {
            return false;
        }
        try {
            ContentValues values = toValues(draft);
            if (db.update(TABLE, values, "file_path = ?", new String[] {draft.filePath}) > 0) {
                return true;
            }
            return db.insert(TABLE, null, values) != -1;
        } finally {
            db.close();
        }
    }

    /**
     * Writes the draft's row if it has one.
     */
    public synchronized void updateDraft(DraftEntity draft) {
        if (draft == null) {
            return;
        }
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            db.update(TABLE, toValues(draft), "file_path = ?", new String[] {draft.filePath});
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the draft's row and its project file.
     */
    public synchronized boolean deleteDraftInfo(DraftEntity draft) {
        new File(draft.filePath).delete();
        SQLiteDatabase db = open();
        if (db == null) {
            return false;
        }
        try {
            return db.delete(TABLE, "file_path = ?", new String[] {draft.filePath}) > 0;
        } finally {
            db.close();
        }
    }

    public synchronized void deleteDrafts(List<DraftEntity> drafts) {
        for (DraftEntity draft : drafts) {
            deleteDraftInfo(draft);
        }
    }

    // ------------------------------------------------------------ the project files

    /**
     * Reads a draft with its project from its project file, or returns null.
     */
    public synchronized DraftEntity getDraftData(String filePath) {
        if (filePath == null || !new File(filePath).exists()) {
            return null;
        }
        try {
            byte[] bytes = readBytes(filePath);
            if (isSerialized(bytes)) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                try {
                    return (DraftEntity) in.readObject();
                } finally {
                    in.close();
                }
            }
            return gson.fromJson(new String(bytes, "UTF-8"), DraftEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks a draft read by getDraftData before it is opened: clips whose files are gone are
     * removed (and hasDeletedClip set). Returns null when no clip is left.
     */
    public synchronized DraftEntity findDraft(DraftEntity draft) {
        hasDeletedClip = false;
        if (draft == null || draft.previewProjectDatabase == null) {
            return null;
        }
        MediaDatabase database = draft.previewProjectDatabase;
        ArrayList<MediaClip> clips = database.getClipArray();
        boolean hasClip = false;
        for (int i = clips.size() - 1; i >= 0; i--) {
            MediaClip clip = clips.get(i);
            if (clip.isAppendClip) {
                continue;
            }
            if (clip.path == null || !new File(clip.path).exists()) {
                clips.remove(i);
                hasDeletedClip = true;
            } else {
                hasClip = true;
            }
        }
        database.updateIndex();
        return hasClip ? draft : null;
    }

    /**
     * Rewrites as JSON the project files still kept in Java serialization.
     */
    public synchronized void draftSerialToJson() {
        for (DraftEntity row : query("select * from " + TABLE, null)) {
            try {
                if (isSerialized(readBytes(row.filePath))) {
                    DraftEntity draft = getDraftData(row.filePath);
                    if (draft != null) {
                        writeProjectFile(draft);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------ helpers

    private SQLiteDatabase open() {
        return new VideoShowDBOpenHelper(context).getWriteDatabase();
    }

    private DraftEntity newDraft() {
        File dir = new File(FileManager.getAppWorkspaceDir(), "draftbox");
        dir.mkdirs();
        long time = System.currentTimeMillis();
        File file = new File(dir, time + ".draft");
        while (file.exists()) {
            time++;
            file = new File(dir, time + ".draft");
        }
        DraftEntity draft = new DraftEntity();
        draft.filePath = file.getAbsolutePath();
        draft.drafName = "AutoDraft" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
        return draft;
    }

    private static void setProject(DraftEntity draft, MediaDatabase database) {
        draft.previewProjectDatabase = database;
        draft.versionCode = VERSION_CODE;
        draft.drafDuration = database.getTotalDuration();
        draft.showTime = System.currentTimeMillis();
        draft.showPicPath = null;
        for (MediaClip clip : database.getClipArray()) {
            if (!clip.isAppendClip) {
                draft.showPicPath = clip.path;
                break;
            }
        }
    }

    private boolean writeProjectFile(DraftEntity draft) {
        try {
            OutputStream out = new FileOutputStream(draft.filePath);
            try {
                out.write(gson.toJson(draft).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] readBytes(String filePath) throws IOException {
        File file = new File(filePath);
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    // Java serialization streams start with 0xACED.
    private static boolean isSerialized(byte[] bytes) {
        return bytes.length > 1 && bytes[0] == (byte) 0xAC && bytes[1] == (byte) 0xED;
    }

    private List<DraftEntity> query(String sql, String[] args) {
        List<DraftEntity> drafts = new ArrayList<DraftEntity>();
        SQLiteDatabase db = open();
        if (db == null) {
            return drafts;
        }
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                DraftEntity draft = new DraftEntity();
                draft.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                draft.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
                draft.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
                draft.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                draft.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
                draft.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
                draft.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
                draft.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
                drafts.add(draft);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return drafts;
    }

    private static ContentValues toValues(DraftEntity draft) {
        ContentValues values = new ContentValues();
        values.put("file_path", draft.filePath);
        values.put("draf_name", draft.drafName);
        values.put("editor_time", System.currentTimeMillis());
        values.put("show_pic_path", draft.showPicPath);
        values.put("show_time", draft.showTime);
        values.put("show_duration", draft.drafDuration);
        values.put("is_show_name", draft.isShowName);
        values.put("ordinal", draft.ordinal);
        values.put("ordinal_name", draft.ordinalName);
        return values;
    }
}
