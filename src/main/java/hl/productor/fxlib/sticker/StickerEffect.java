/*
 * Draws a sticker, either a still image or an animated GIF, as a positioned, rotated and textured
 * quad over the video frame. Callers pass settings to setParameter as name/value pairs and finish
 * with "end", which loads a still bitmap into per-instance caches. GIFs are loaded lazily inside
 * render through updateGifFrame and kept in a per-instance map for resource ids or a static map
 * for paths. Each render call picks the current GIF frame and uploads the bitmap when needsUpdate
 * is set. It then resolves the position from move keyframes and from preview or cache scaling,
 * sets the shader uniforms and draws the quad. releaseAll recycles every cached bitmap and empties
 * the caches.
 */
package hl.productor.fxlib.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifFrame;
import com.bellalio.videoeditor.videomaker.videoshow.gifinfo.GifHeader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.GifStickerLoader;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.BitmapTexture;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StickerEffect extends BaseEffect {
    private static String TAG = "StickerFx";
    /**
     * Bitmap that the next upload sends to the texture. loadBitmap and updateGifFrame both take it
     * from a cache map or a GIF frame list, so the caches own it and releaseAll recycles it.
     */
    Bitmap bitmap = null;
    Canvas canvas = null;
    Rect rect = null;
    float scale = 0;
    String text = "";
    BitmapTexture texture = null;
    Quad quad = null;
    ShaderProgram shader = null;
    ShaderProgram defaultShader = null;
    /**
     * Set whenever a recognised parameter changes or a GIF frame is picked. The "end" parameter
     * runs loadBitmap only while this is set, and uploadTexture clears it only after a successful
     * upload, so a failed upload is retried on the next render.
     */
    boolean needsUpdate = false;
    Path clipPath = null;
    String path = null;
    String type = null;
    /**
     * A value above 0 makes loadBitmap and updateGifFrame use the resource id and ignore path.
     */
    int resId;
    String name;
    float pivotX = 0.5f;
    float rotation = 0f;
    float posX = 0f;
    float posY = 0f;
    String moveStr;
    /**
     * Parsed from stickerMoveStr; each row is {start, end, x, y} and is read by findKeyframe.
     */
    float[][] moveKeyframes = null;

    /**
     * Sticker size sent to the shader's size uniform, in the same units as the view size and the
     * position.
     */
    float width = 0f;
    float height = 0f;
    /**
     * Static, so every instance shares the view size and each constructor call overwrites it for
     * all of them.
     */
    static int viewWidth;
    static int viewHeight;

    /**
     * Added to the render time before the keyframe lookup, so keyframe times are on the same clock
     * as startTime.
     */
    float startTime = 0f;
    float endTime = 0f;

    int fadeShow = 0;
    /**
     * Passed to the fragment shader; a value of 1 replaces each pixel's alpha with a smoothed
     * neighbourhood alpha.
     */
    int doodleOrNot = 0;

    /**
     * Added to the clip-space position as speed times shader time, so the sticker drifts linearly
     * while it is shown.
     */
    float speedX = 0.0f;
    float speedY = 0.0f;

    /**
     * Caches of still bitmaps keyed by resource id or file path. A repeat load reuses the entry,
     * and the release methods are the only place where entries are recycled and removed.
     */
    HashMap<Integer, Bitmap> bitmapByResId = new HashMap<Integer, Bitmap>();
    HashMap<String, Bitmap> bitmapByPath = new HashMap<String, Bitmap>();
    HashMap<String, Bitmap> scaledBitmapByPath = new HashMap<String, Bitmap>();
    /**
     * Maps a resource id to the GifHeader that GifStickerLoader fills; the entry is added before
     * its frames arrive.
     */
    HashMap<Integer, GifHeader> gifByResId = new HashMap<Integer, GifHeader>();
    /**
     * Public and static, so headers of GIFs loaded from a path are shared by every instance and by
     * getOrLoadGif, and emptying it from one instance empties it for all.
     */
    public static HashMap<String, GifHeader> gifByPath = new HashMap<String, GifHeader>();

    /**
     * Last time passed to render; updateGifFrame multiplies it by 1000 before comparing it with
     * the frames' summed delays.
     */
    float currentTime = 0;

    /**
     * Recycles the frame bitmaps of each cached resource GIF and removes every entry through the
     * iterator, which keeps the map valid while it is emptied.
     */
    private void releaseResIdGifs(){
        if(gifByResId != null && gifByResId.size()>0){
            GifHeader gif = null;
            ArrayList<GifFrame> frames;
            int size;
            Iterator<Map.Entry<Integer, GifHeader>> iter = gifByResId.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, GifHeader> entry = iter.next();
                gif = entry.getValue();
                if(gif!=null){
                    frames = gif.frames;
                    if(frames != null){
                        size = frames.size();
                        // Only frames below both the list size and the header's frameCount are
                        // recycled.
                        for(int i=0; i<size && i<gif.frameCount; i++){
                            GifFrame gf = frames.get(i);
                            Bitmap bitmap = gf.bitmap;
                            if(bitmap!=null && !bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                        }
                    }
                }
                iter.remove();
            }
        }
    }

    /**
     * Same as releaseResIdGifs, but over the static path map, so GIFs loaded by any instance or by
     * getOrLoadGif are recycled.
     */
    private void releasePathGifs(){
        if(gifByPath != null && gifByPath.size()>0){
            GifHeader gif = null;
            ArrayList<GifFrame> frames;
            int size;
            Iterator<Map.Entry<String, GifHeader>> iter = gifByPath.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, GifHeader> entry = iter.next();
                gif = entry.getValue();
                if(gif!=null){
                    frames = gif.frames;
                    if(frames != null){
                        size = frames.size();
                        for(int i=0; i<size && i<gif.frameCount; i++){
                            GifFrame gf = frames.get(i);
                            Bitmap bitmap = gf.bitmap;

                            if(bitmap!=null && !bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                        }
                    }
                }

                iter.remove();
            }
        }
    }

    /**
     * Recycles each cached resource bitmap that is not yet recycled and removes its entry.
     */
    private void releaseResIdBitmaps(){
        if(bitmapByResId != null && bitmapByResId.size()>0){
            Bitmap bitmap = null;
            Iterator<Map.Entry<Integer, Bitmap>> iter = bitmapByResId.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Integer, Bitmap> entry = iter.next();
                bitmap = entry.getValue();
                if(bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }

                iter.remove();
            }
        }
    }

    private void releasePathBitmaps(){
        if(bitmapByPath != null && bitmapByPath.size()>0){
            Bitmap bitmap = null;
            Iterator<Map.Entry<String, Bitmap>> iter = bitmapByPath.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                bitmap = entry.getValue();
                if(bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }

                iter.remove();
            }
        }
    }

    /**
     * Recycles and removes every entry in all four caches, including the static path GIF map
     * shared by all instances. A bitmap field that pointed into them then refers to a recycled
     * bitmap.
     */
    public void releaseAll(){
        releaseResIdBitmaps();
        releasePathBitmaps();

        releaseResIdGifs();
        releasePathGifs();

        // Asks the VM to collect the recycled bitmaps; the call is only a hint.
        System.gc();
    }

    /**
     * Stores the view size in the static fields, then creates the quad, the sticker shader, a
     * default shader and the texture that render binds.
     */
    public StickerEffect(int viewWidth, int viewHeight) {
        super();
        setViewSize(viewWidth, viewHeight);
        // The vertex shader below scales each quad vertex by half of size and rotates it by
        // rotation. It moves the vertex to move, with y counted from the top as view_size.y -
        // move.y, maps pixels to -1..1 by (p / view - 0.5) * 2, then adds speed times time.
        // Example: move (640, 360) in a 1280x720 view lands at (0, 0). It also flips the texture's
        // v coordinate.
        quad = new Quad(2.0f, 2.0f);
        // The fragment shader samples the texture. With doodleOrNot set to 1, it replaces alpha
        // with the average alpha of the 24 neighbours in a 5x5 grid spaced 0.001 apart in texture
        // space, stretched around 0.9 as (a - 0.9) * 2 + 0.9 and clamped to 0..1. An average of
        // 0.8 becomes 0.7 and 0.95 becomes 1.0. The result is then multiplied by fadeAlpha.
        shader = new ShaderProgram(
                "uniform float speedx;\n"
                        +"uniform float speedy;\n"
                        +"uniform vec2 move;\n"
                        +"uniform vec2 size;\n"
                        +"uniform vec2 view_size;\n"
                        +"uniform float rotation;"
                        +"vec2 rotate(vec2 pos,float r){"
                        +"\n"
                        +"vec2 tuv=vec2(0,0);\n"
                        +"float cs=cos(r);\n"
                        +"float si=sin(r);\n"
                        +"\ttuv.x=pos.x*cs-pos.y*si;\n"
                        +"\ttuv.y=pos.x*si+pos.y*cs;\n"
                        +"return tuv;\n"
                        +"}\n"
                        + "uniform int isFadeEnable;\n"
                        + "varying float fadeAlpha;\n"
                        + "uniform float fade_time;\n"
                        +"void main(){\n"
                        + "fadeAlpha = 1.0;\n"
                        + "if(isFadeEnable != 0){\n"
                        + "   if(time < fade_time){\n"
                        + "       fadeAlpha = time / fade_time;\n"
                        + "   }else if(time > duration - fade_time){\n"
                        + "       fadeAlpha = (duration - time) / fade_time;\n"
                        + "   }\n"
                        + "}\n"
                        +"vec4 pos=vec4(hlv_position.xyz,1);\n"
                        +"pos.z*=0.001;\n"
                        +"pos.x*=size.x*0.5;\n"
                        +"pos.y*=size.y*0.5;\n"
                        +"pos.xy=rotate(pos.xy,rotation);\n"
                        +"pos.xy+=vec2(move.x,(view_size.y-move.y));\n"
                        +"pos.x=((pos.x/view_size.x)-0.5)*2.0;\n"
                        +"pos.y=((pos.y/view_size.y)-0.5)*2.0;\n"
                        +"float uvx=hlv_texcoord.x;\n"
                        +"float uvy=hlv_texcoord.y;\n"
                        +"gl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\n"
                        +"hlf_texcoord=vec2(uvx,1.0-uvy);\n"
                        +"}\n"
                        ,
                "// WaterMarkEffect;\n"
                        + "varying float fadeAlpha;\n"
                        + "uniform int doodleOrNot;\n"
                        + " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n"
                        + "\t\t  float resultAlpha = 0.0;\n"
                        + "\n"
                        + "\t\t  for(int i = -2; i <= 2; i++){\n"
                        + "\t\t  \tfor(int j = -2; j <= 2; j++){\n"
                        + "\t\t  \t\tif(i==0&&j==0)continue;\n"
                        + "\t\t  \t\n"
                        + "\t\t  \t\tvec2 texOffset;\n"
                        + "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n"
                        + "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n"
                        + "\t\t  \t\t\n"
                        + "\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n"
                        + "\t\t  \t}\n"
                        + "\t\t  }\n"
                        + "\t\t  \n"
                        + "\t\t  float R2= float((2*2+1)*(2*2+1));\n"
                        + "\t\t  resultAlpha/=(R2 - 1.0);\n"
                        + "\t\t  float s=0.9;\n"
                        + "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n"
                        + "\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n"
                        + "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n"
                        + "\n"
                        + "\t\t  return resultAlpha;\n"
                        + "\t\t}\n"
                        + "\t\tvoid main(){\n"
                        + "\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n"
                        + "\t\t\t\n"
                        + "\t\t\tif(doodleOrNot == 1){\n"
                        + "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n"
                        + "\t\t\t\tc2.w = alp;\n"
                        + "\t\t\t}\n"
                        + "\t\t\t\n"
                        + "\t\t\tc2.w *= fadeAlpha;\n"
                        + "\t\t\tgl_FragColor = c2;\n"
                        + "\t\t}\n"
        );
        defaultShader = new ShaderProgram();
        texture = new BitmapTexture();
        // Registers the texture in slot 1 of the base class's textures array; render also binds it
        // to slot 0 of the sticker shader.
        textures[1] = texture;
    }


    /**
     * Static, so the new size applies to every instance at its next render.
     */
    public static void setViewSize(int widthVal, int heightVal) {
        viewWidth = widthVal;
        viewHeight = heightVal;
    }

    /**
     * Uploads only while needsUpdate is set. A false result from uploadBitmap leaves the flag set,
     * so the upload runs again on the next frame.
     */
    void uploadTexture() {
        if (needsUpdate) {
            needsUpdate = !texture.uploadBitmap(bitmap, false);
        }
    }

    /**
     * Chooses the GIF frame for currentTime and points bitmap at it, loading the GIF into a cache
     * on first use. It does nothing unless type is "gif" and either resId is above 0 or path is
     * set.
     */
    void updateGifFrame(){
        if(resId>0){
            if(type!=null && type.equals("gif")){
                // Every early return still sets needsUpdate, so the current bitmap is uploaded
                // again.
                if(gifByResId==null){
                    needsUpdate  = true;
                    return;
                }

                ArrayList<GifFrame> gifFrames = null;
                int duration = 0;
                int size = 0;
                int curRenderIndex = 0;
                GifHeader header = null;
                GifFrame gf = null;

                // A cached header may still have no frames while it is loading; the size check
                // below then returns without changing bitmap.
                if(gifByResId.containsKey(resId)){
                    header = gifByResId.get(resId);
                    if(header == null){
                        needsUpdate  = true;
                        return;
                    }
                    gifFrames = header.frames;
                    int curTimeStamp = (int ) (currentTime * 1000);
                    // The header's backgroundColorIndex is used as the loop length, in the same
                    // units as the delays. When it is 0 the time is not wrapped, so once the time
                    // passes the delay total the last frame stays on screen.
                    duration = header.backgroundColorIndex;
                    if(duration!=0){
                        curTimeStamp = curTimeStamp % duration;
                    }
                    int delay = 0;
                    int totalDelay = 0;
                    size = gifFrames.size();
                    if(size==0){
                        needsUpdate  = true;
                        return;
                    }
                    // Pick the frame whose accumulated delay first passes the current time
                    for (int i = 0; i < size; i++) {
                        gf = gifFrames.get(i);
                        delay = gf.delay;
                        totalDelay += delay;
                        curRenderIndex = i;
                        // Example: with delays 100, 100, 100, a loop length of 300 and currentTime
                        // 0.45, curTimeStamp is 450 % 300 = 150. The running totals are 100 and
                        // then 200, so index 1 is chosen. If the time passes the total, the loop
                        // ends on the last frame.
                        if(totalDelay>curTimeStamp){
                            break;
                        }
                    }

                    LogUtil2.logInfo(null, "stickerFX size:" +size +" duration:" +duration
                            +" curRenderIndex:" +curRenderIndex +" delay:" +gifFrames.get(curRenderIndex).delay);

                    // A frame whose bitmap is still null leaves the previous bitmap in place.
                    Bitmap tmp = header.frames.get(curRenderIndex).bitmap;
                    if(tmp!=null){
                        LogUtil2.logInfo(null, "stickerFX tmp is not null~");
                        bitmap = tmp;
                    }else{
                        LogUtil2.logInfo(null, "stickerFX tmp is null~");
                    }
                }else{
                    // First use: an empty header is handed to GifStickerLoader, which fills
                    // header.frames.
                    header = new GifHeader();
                    header.frames = new ArrayList<GifFrame>();

                    GifStickerLoader gifLoader = new GifStickerLoader(
                            VideoEditorApplication.getInstance(),
                            header);
                    gifLoader.loadFromResource(resId);

                    // Cached before any frame is present, so later renders take the cached branch
                    // and return early while the list is empty.
                    gifByResId.put(resId, header);

                    // Wait until the loader has produced the first frame, for at most 2000 ms
                    long startTimeStamp = System.currentTimeMillis();
                    while(header.frames.size()==0){
                        try {
                            Thread.sleep(20);
                            if(System.currentTimeMillis()-startTimeStamp > 2000){
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // If the wait timed out with no frames, bitmap keeps whatever it held before.
                    if(header.frames.size()>0){
                        bitmap = header.frames.get(0).bitmap;
                    }
                }

                // Set on every GIF render, so uploadTexture uploads the chosen frame each frame.
                needsUpdate  = true;
            }
        }else if(path!=null && type!=null && type.equals("gif")){
            if(gifByPath==null){
                needsUpdate  = true;
                return;
            }

            ArrayList<GifFrame> gifFrames = null;
            int duration = 0;
            int size = 0;
            int curRenderIndex = 0;
            GifHeader header = null;
            GifFrame gf = null;
            if(gifByPath.containsKey(path)){
                header = gifByPath.get(path);
                if(header == null){
                    needsUpdate  = true;
                    return;
                }

                gifFrames = header.frames;
                int curTimeStamp = (int ) (currentTime * 1000);
                duration = header.backgroundColorIndex;
                if(duration!=0){
                    curTimeStamp = curTimeStamp % duration;
                }
                int delay = 0;
                int totalDelay = 0;
                size = gifFrames.size();
                if(size==0){
                    needsUpdate  = true;
                    return;
                }
                for (int i = 0; i < size; i++) {
                    gf = gifFrames.get(i);
                    delay = gf.delay;
                    totalDelay += delay;
                    curRenderIndex = i;
                    if(totalDelay>curTimeStamp){
                        break;
                    }
                }

                LogUtil2.logInfo(null, "stickerFX size:" +size +" duration:" +duration
                        +" curRenderIndex:" +curRenderIndex +" delay:" +gifFrames.get(curRenderIndex).delay);

                Bitmap tmp = header.frames.get(curRenderIndex).bitmap;
                if(tmp!=null){
                    LogUtil2.logInfo(null, "stickerFX tmp is not null~");
                    bitmap = tmp;
                }else{
                    LogUtil2.logInfo(null, "stickerFX tmp is null~");
                }
            }else{
                header = new GifHeader();
                header.frames = new ArrayList<GifFrame>();

                GifStickerLoader gifLoader = new GifStickerLoader(
                        VideoEditorApplication.getInstance(),
                        header);
                gifLoader.loadFromFile(path);

                gifByPath.put(path, header);

                // Blocks the render thread in 20 ms steps, for at most 2000 ms, until the first
                // frame is present.
                long startTimeStamp = System.currentTimeMillis();
                while(header.frames.size()==0){
                    try {
                        Thread.sleep(20);
                        if(System.currentTimeMillis()-startTimeStamp > 2000){
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(header.frames.size()>0){
                    bitmap = header.frames.get(0).bitmap;
                }
            }

            needsUpdate  = true;
        }
    }

    /**
     * Returns the cached header for stickerPath, or starts loading a new header, caches it in
     * gifByPath and waits for it. Loading errors are printed, and the partly filled header is
     * still returned.
     */
    public static GifHeader getOrLoadGif(String stickerPath){

        GifHeader header = null;
        if(gifByPath!=null && gifByPath.containsKey(stickerPath)){
            header = gifByPath.get(stickerPath);
        }else{
            header = new GifHeader();
            try {
                header.frames = new ArrayList<GifFrame>();
                GifStickerLoader gifLoader = new GifStickerLoader(
                        VideoEditorApplication.getInstance(),
                        header);
                gifLoader.loadFromFile(stickerPath);
                if(gifByPath!=null){
                    gifByPath.put(stickerPath, header);
                }


                long startTimeStamp = System.currentTimeMillis();
                // Waits in 20 ms steps for the loader to set hasTransparency, not for frames.
                // After 2000 ms the header is returned as it stands.
                while(!header.hasTransparency){
                    try {
                        Thread.sleep(20);
                        if(System.currentTimeMillis()-startTimeStamp > 2000){
                            return header;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return header;
    }

    /**
     * Loads a still sticker into bitmap from the resource or path cache, decoding and caching it
     * on a miss, and leaves GIF stickers to updateGifFrame. setParameter calls it on "end" while
     * needsUpdate is set.
     */
    void loadBitmap() {
        if (resId > 0) {
            if(type==null || !type.equals("gif")){
                if(bitmapByResId==null){
                    return;
                }

                if(bitmapByResId.containsKey(resId)){
                    bitmap = bitmapByResId.get(resId);
                }else{
                    bitmap = FileManager.loadAppBitmap(resId);
                    bitmapByResId.put(resId, bitmap);
                }
            }
        } else if (path != null) {
            if(type==null || !type.equals("gif")){
                if(bitmapByPath==null){
                    return;
                }

                Bitmap stickerBmp;
                boolean isReUseBmp = false;
                if(bitmapByPath.containsKey(path)){
                    stickerBmp = bitmapByPath.get(path);
                    isReUseBmp = true;
                }else{
                    // Decoded as mutable so that the border loops below can call setPixel on it.
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inMutable = true;

                    Bitmap decodedBmp = FileManager.decodeBitmapWithOptions(path, option);
                    // A failed decode returns with bitmap unchanged and nothing cached, so the
                    // next load tries again.
                    if(decodedBmp==null){
                        return;
                    }

                    int w = decodedBmp.getWidth();
                    // An odd width is scaled down by one column, so 301x200 becomes 300x200, and
                    // the decoded bitmap is recycled.
                    if(w%2!=0){
                        int h = decodedBmp.getHeight();
                        Bitmap scaledBmp = Bitmap.createScaledBitmap(decodedBmp, w-1, h, false);
                        if(!decodedBmp.isRecycled()){
                            decodedBmp.recycle();
                        }
                        stickerBmp = scaledBmp;

                        if(stickerBmp!=null){
                            LogUtil2.logInfo(null, "StickerFx.DrawContent w:" +w +" h:" +h +" w2:" +scaledBmp.getWidth() +" h2:" +scaledBmp.getHeight());
                        }
                    }else{
                        stickerBmp = decodedBmp;
                    }

                    bitmapByPath.put(path, stickerBmp);
                }
                bitmap = stickerBmp;

                // Estimated size at 4 bytes per pixel; it is only logged.
                int pixelBmpSize = bitmap.getWidth()*bitmap.getHeight()*4;
                LogUtil2.logInfo("", "STICKER-----BITMAP" + pixelBmpSize);

                // Only a freshly decoded bitmap gets its border edited, so a cached bitmap is not
                // processed twice.
                if(!isReUseBmp){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // Clear and fade the outer border pixels to soften the sticker edges
                    try{
                        // Rows 0 and height-1 are cleared. Rows 1 and height-2 keep their colour
                        // with alpha 0x54, and rows 2 and height-3 keep it with alpha 0xA8. Pixels
                        // whose whole value is 0 are skipped.
                        for (int i = 0; i < width; i++) {
                            if (bitmap.getPixel(i, 0) != 0)
                                bitmap.setPixel(i, 0, 0);
                            if (bitmap.getPixel(i, height - 1) != 0)
                                bitmap.setPixel(i, height - 1, 0);

                            int pixel = bitmap.getPixel(i, 1);
                            if (pixel != 0)
                                bitmap.setPixel(i, 1, pixel & 0x00FFFFFF | 0x54000000);
                            pixel = bitmap.getPixel(i, height - 2);
                            if (pixel != 0)
                                bitmap.setPixel(i, height - 2, pixel & 0x00FFFFFF | 0x54000000);
                            pixel = bitmap.getPixel(i, 2);
                            if (pixel != 0)
                                bitmap.setPixel(i, 2, pixel & 0x00FFFFFF | 0xA8000000);
                            pixel = bitmap.getPixel(i, height - 3);
                            if (pixel != 0)
                                bitmap.setPixel(i, height - 3, pixel & 0x00FFFFFF | 0xA8000000);
                        }
                        // Clears columns 0 and width-1 over rows 1 to height-2, the rows not
                        // already cleared above.
                        for (int i = 1; i < height - 1; i++) {
                            if (bitmap.getPixel(0, i) != 0)
                                bitmap.setPixel(0, i, 0);
                            if (bitmap.getPixel(width - 1, i) != 0)
                                bitmap.setPixel(width - 1, i, 0);
                        }
                        // Sets alpha 0x54 on columns 1 and width-2 from row 2 to height-3.
                        for (int i = 2; i < height - 2; i++) {
                            int pixel = bitmap.getPixel(1, i);
                            if (pixel != 0)
                                bitmap.setPixel(1, i, pixel & 0x00FFFFFF | 0x54000000);
                            pixel = bitmap.getPixel(width - 2, i);
                            if (pixel != 0)
                                bitmap.setPixel(width - 2, i, pixel & 0x00FFFFFF | 0x54000000);
                        }
                        // Sets alpha 0xA8 on columns 2 and width-3 from row 3 to height-4.
                        for (int i = 3; i < height - 3; i++) {
                            int pixel = bitmap.getPixel(2, i);
                            if (pixel != 0)
                                bitmap.setPixel(2, i, pixel & 0x00FFFFFF | 0xA8000000);
                            pixel = bitmap.getPixel(width - 3, i);
                            if (pixel != 0)
                                bitmap.setPixel(width - 3, i, pixel & 0x00FFFFFF | 0xA8000000);
                        }
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    /**
     * Returns the first keyframe when curtime is before its start, and the last keyframe when
     * curtime is at or after its end. Otherwise it returns the first keyframe whose end is later
     * than curtime, because starttime stays at the first start. Example: with keyframes ending at
     * 2 and 4, curtime 2.5 gives the second. It returns null only when there are no keyframes.
     */
    private float[] findKeyframe(float curtime) {
        // Each keyframe is {start, end, x, y}
        if (moveKeyframes != null && moveKeyframes.length > 0) {
            if (curtime <= moveKeyframes[0][0])
                return moveKeyframes[0];
            if (curtime >= moveKeyframes[moveKeyframes.length - 1][1])
                return moveKeyframes[moveKeyframes.length - 1];

            float starttime = moveKeyframes[0][0];
            for (float[] keyframe : moveKeyframes) {
                if (curtime >= starttime && curtime < keyframe[1])
                    return keyframe;
            }

        }
        return null;
    }

    @Override
    protected void render(float time) {
        // Stored for updateGifFrame, which runs before uploadTexture so that the chosen frame is
        // uploaded before drawing.
        currentTime = time;
        updateGifFrame();
        uploadTexture();
        // Blending is enabled only around this draw and is disabled again at the end.
        GLES20.glEnable(GLES20.GL_BLEND);
        shader.begin();

        // Keyframes are looked up at startTime + time; the fixed posX and posY are used only when
        // there are no keyframes.
        float[] uvCoord = findKeyframe(startTime + time);
        float posX = this.posX, posY = this.posY;
        if (uvCoord != null) {
            posX = uvCoord[2];
            posY = uvCoord[3];
        }

        float widthScale = 1.0f, heightScale = 1.0f;


        // Preview scaling multiplies the position, the size and the view size sent to the shader
        // by the player's scale factors.
        if (PreviewPlayer.scaleEnabled) {
            posX *= PreviewPlayer.scaleX;
            posY *= PreviewPlayer.scaleY;

            // A sticker named WaterMark is drawn 1.5 times larger when the app reports a watermark
            // size that is not normal.
            if (name != null && name.equalsIgnoreCase("WaterMark") && !VideoEditorApplication.isWatermarkNormalSize()) {
                widthScale = 1.5f;
                heightScale = 1.5f;
            }


            widthScale =  PreviewPlayer.scaleX * widthScale;
            heightScale =  PreviewPlayer.scaleY * heightScale;
            // Shifts the position by half of the extra size that the 1.5 factor adds. With scaleX
            // 0.5, width 200 and the watermark factor, widthScale is 0.75 and posX drops by (150 -
            // 100) / 2 = 25. For other stickers the shift is 0.
            posX = posX - (widthScale * width - width * PreviewPlayer.scaleX) / 2;
            posY = posY - (heightScale * height - height * PreviewPlayer.scaleY) / 2;
            shader.setUniform2f("move", posX, posY);
            // view_size is sent as integers, so fractional scaled sizes are truncated.
            shader.setUniform2i("view_size", (int) (viewWidth * PreviewPlayer.scaleX), (int) (viewHeight * PreviewPlayer.scaleY));
            shader.setUniform2f("size", width * widthScale, height * heightScale);
        } else {
            // Without preview scaling, every value is divided by the cache level when it is not 1.
            // Level 2 turns a 1280x720 view into 640x360, and the view sizes use integer division.
            int view_Cache_pw = viewWidth;
            int view_Cache_ph = viewHeight;
            float width_Cache_pw = width;
            float height_Cache_ph = height;
            // height_Cache_pw holds posY and width_Cache_ph holds posX, matching the move uniform
            // below.
            float height_Cache_pw = posY;
            float width_Cache_ph = posX;

            int cacheLevel = FxConfig.getCacheLevel();
            if (cacheLevel != 1) {
                int scale = cacheLevel;
                height_Cache_ph /= scale;
                view_Cache_pw /= scale;
                view_Cache_ph /= scale;
                width_Cache_pw /= scale;
                height_Cache_pw /= scale;
                width_Cache_ph /= scale;
            }

            shader.setUniform2f("move", width_Cache_ph, height_Cache_pw);
            shader.setUniform2i("view_size", view_Cache_pw, view_Cache_ph);
            shader.setUniform2f("size", width_Cache_pw, height_Cache_ph);
        }
        // rotation is converted from degrees to radians, so 90 gives about 1.571, which rotate() in the
        // shader passes to cos and sin.
        shader.setUniform1f("rotation", (float) (Math.PI / 180) * rotation);

        // Fade stays off, so fadeAlpha is 1.0 and alpha does not change over time.
        shader.setUniform1i("isFadeEnable", 0);
        // Supplies the time that the vertex shader multiplies by speedx and speedy.
        shader.setTime(time);
        shader.setUniform1f("speedx", speedX);
        shader.setUniform1f("speedy", speedY);
        shader.setUniform1i("doodleOrNot", doodleOrNot);
        shader.setTexture(0, texture);
        quad.draw();
        shader.end();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Keys are compared with ==, so a key matches only when it is the same String instance as the
     * literal, such as another compile-time constant. Each recognised change sets needsUpdate.
     * Numeric values go through parseInt or parseFloat, which throw NumberFormatException on bad
     * text.
     */
    @Override
    public void setParameter(String name, String value) {
        if (name == "stickerName") {
            if(this.name == null || !this.name.equals(value)){
                this.name = value;
                needsUpdate = true;
            }
        } else if (name == "stickerPath") {
            if(path == null || !path.equals(value)){
                path = value;
                needsUpdate = true;
            }
        } else if (name == "stickerResId") {
            if (resId != Integer.parseInt(value)){
                resId = Integer.parseInt(value);
                needsUpdate = true;
            }
        } else if (name == "stickerRotation") {
            if (rotation != Float.parseFloat(value)){
                rotation = Float.parseFloat(value);
                needsUpdate = true;
            }
        } else if (name == "stickerPosX") {
            if (posX != Float.parseFloat(value)){
                posX = Float.parseFloat(value);
                needsUpdate = true;
            }
        } else if (name == "stickerPosY") {
            if (posY != Float.parseFloat(value)){
                posY = Float.parseFloat(value);
                needsUpdate = true;
            }
        } else if (name == "stickerMoveStr") {
            if(moveStr == null || !moveStr.equals(value)){
                moveStr = value;
                if (TextUtils.isEmpty(moveStr)) {
                    moveKeyframes = null;
                } else {
                    // The format is comma-separated keyframes of underscore-separated
                    // start_end_x_y values, so "0_2_100_200,2_4_300_400" gives two rows.
                    String[] keyframeStr = moveStr.split(",");
                    moveKeyframes = new float[keyframeStr.length][4];
                    for (int i = 0; i < keyframeStr.length; i++) {
                        String[] posStr = keyframeStr[i].split("_");
                        float[] pos = new float[4];
                        // Fewer than four parts leave the rest at 0; more than four overflow the
                        // four-slot array and throw.
                        for (int j = 0; j < posStr.length; j++) {
                            pos[j] = Float.parseFloat(posStr[j]);
                        }
                        moveKeyframes[i] = pos;
                    }
                }
                needsUpdate = true;
            }
        } else if (name == "stickerWidth") {
            if (width != Float.parseFloat(value)){
                width = Float.parseFloat(value);
                needsUpdate = true;
            }
        } else if (name == "stickerHeight") {
            if (height != Float.parseFloat(value)){
                height = Float.parseFloat(value);
                needsUpdate = true;
            }
        } else if (name == "stickerStartTime") {
            if (startTime != Float.parseFloat(value)){
                startTime = Float.parseFloat(value);
                needsUpdate = true;
            }
        } else if (name == "stickerEndTime") {
            if (endTime != Float.parseFloat(value)){
                endTime = Float.parseFloat(value);
                needsUpdate = true;
            }
        } else if (name == "stickerType") {
            if(type == null ||!type.equals(value)){
                type = value;
                needsUpdate = true;
            }
        } else if (name == "isFadeShow") {
            if (fadeShow != Integer.parseInt(value)){
                fadeShow = Integer.parseInt(value);
                needsUpdate = true;
            }
        } else if (name == "doodleOrNot") {
            if (doodleOrNot != Integer.parseInt(value)){
                doodleOrNot = Integer.parseInt(value);
                needsUpdate = true;
            }
        } else if (name == "end") {
            if (needsUpdate) {
                loadBitmap();
            }
        }
    }
}
