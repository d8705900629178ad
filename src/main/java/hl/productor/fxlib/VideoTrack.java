/*
 * Collects the effect nodes of a video track and composites one frame from them into off-screen
 * FrameBuffers. Nodes live in three lists guarded by the track's lock: fxNodes and canvasNodes are
 * edited by type and priority, and finishedNodes holds the nodes whose time range is tracked in
 * minStart and maxEnd. For each frame, renderFrame clears six working buffers and lets the first
 * active finished node render a transition into them. It then draws the active canvas nodes over
 * the buffer that node picked, and can pass the result through an alpha node into a separate
 * buffer. The result is kept in oBuffer and read through getOutputBuffer, and onSizeChanged sizes
 * the six working buffers to the view.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLES20;

import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import hl.productor.fxlib.sticker.FilterNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideoTrack implements RenderTarget {
	public static String TAG = "VideoTrack";
	Vector<FxNode> fxNodes = new Vector<FxNode>();
	
	Vector<FxNode> canvasNodes = new Vector<FxNode>();
	Vector<FxNode> finishedNodes = new Vector<FxNode>();
	FrameBuffer oBuffer = null;
	/**
	 * buf1 and buf2 are the six buffers handed to renderTransition, but afterwards only buf1
	 * entries are used, indexed by its return value; buf3 receives the alpha-node pass.
	 */
	FrameBuffer[] buf1 = new FrameBuffer[3];
	FrameBuffer[] buf2 = new FrameBuffer[3];
	FrameBuffer buf3 = new FrameBuffer();
	FrameBuffer buf4 = new FrameBuffer();

	FrameBuffer forestBuffer = null;

	
	Vector<FrameBuffer> buffers = new Vector<FrameBuffer>();
	BitmapTexture matrixHolder = new BitmapTexture();
	Quad mvpMatrix = new Quad(2,2);

	int viewWidth=0, viewHeight=0;
	/**
	 * Orders buffers by ascending sortOrder, returning the difference of the two values.
	 */
	class BufferOrderComparator implements Comparator
	{
		public int compare(Object b1, Object b2) {
			return compareBuffers((FrameBuffer)b1, (FrameBuffer)b2);		
		}
		public int compareBuffers(FrameBuffer b1, FrameBuffer b2) {
			return b1.sortOrder-b2.sortOrder;
		}
	};
	
	//start time of the earliest fx
	float minStart = 10000;
	//end time of the latest fx
	float maxEnd = 0;
	ShaderProgram shader = new ShaderProgram();
	Quad screenQuad = new Quad(2.0F, 2.0F);
	BufferOrderComparator bufferComparator = new BufferOrderComparator();
	public float getMinRenderTime(){
		return maxEnd;
	}
	
	public VideoTrack()
	{	
        buf1[0] = new FrameBuffer();
		buf1[1] = new FrameBuffer();
		buf1[2] = new FrameBuffer();
        buf2[0] = new FrameBuffer();
		buf2[1] = new FrameBuffer();
		buf2[2] = new FrameBuffer();
		
	}

	/**
	 * Keeps Object's identity comparison, so two tracks are equal only when they are the same
	 * instance.
	 */
	public boolean equals(Object o)
	{
		return super.equals(o);
	}

	public void clearFinished()
	{
		synchronized(this) {			
			if (finishedNodes != null) {
				finishedNodes.clear();
			}
		}
	}

	/**
	 * The type is first mapped through EffectConfig.mapFxType and then matched against effectType.
	 * Walking from the end means remove(i) shifts only entries already checked.
	 */
	public void removeNodesByType(int fxType)	{
		synchronized(this) {
			if(fxNodes == null) return;
			int count = fxNodes.size();
			fxType = EffectConfig.mapFxType(fxType);
			for(int i = count-1; i >= 0; --i) {
				if(fxNodes.get(i).effectType == fxType) {
					fxNodes.remove(i);
				}
			}
		}
	}

	/**
	 * Removes only the last-added node matching both type and priority, since the scan runs from
	 * the end and returns on the first hit.
	 */
	public void removeNode(int fxType, int priority)	{
		synchronized(this) {
			if(fxNodes == null) return;
			int count = fxNodes.size();
			fxType = EffectConfig.mapFxType(fxType);
			for(int i = count-1; i >= 0; --i) {
				FxNode fx = fxNodes.get(i);
				if(fx.effectType == fxType && fx.priority == priority) {
					fxNodes.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Same backward removal as removeNodesByType, but on canvasNodes and through getEffectType().
	 */
	public void removeCanvasNodesByType(int fxType)	{
		synchronized(this) {
			if(canvasNodes == null) return;
			int count = canvasNodes.size();
			fxType = EffectConfig.mapFxType(fxType);
			for(int i = count-1; i >= 0; --i) {
				FxNode fx = canvasNodes.get(i);
				if(fx.getEffectType() == fxType) {
					canvasNodes.remove(i);
				}
			}
		}
	}

	public void removeCanvasNode(int fxType, int priority)	{
		synchronized(this) {
			if(canvasNodes == null) return;
			int count = canvasNodes.size();
			fxType = EffectConfig.mapFxType(fxType);
			for(int i = count-1; i >= 0; --i) {
				FxNode fx = canvasNodes.get(i);
				if(fx.getEffectType() == fxType && fx.priority == priority) {
					canvasNodes.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Resets the time range to its starting values, so the next addFinishedNode sets it afresh.
	 */
	public void clearAll()	{
		synchronized(this) {
			fxNodes.clear();
			finishedNodes.clear();
			canvasNodes.clear();
			minStart = 10000;
			maxEnd = 0;
		}
	}


	public synchronized int addCanvasNode(FxNode fx)
	{
		for(int i = 0; i < canvasNodes.size(); ++i) {
			FxNode node = canvasNodes.get(i);
			// Duplicates are refused only for type 8 nodes with the same resourceId, startPos and
			// endPos; any other node is appended. The list size is returned either way, so the
			// result alone does not show whether the add happened.
			if(fx.type == 8
					&& node.resourceId == fx.resourceId
					&& node.startPos == fx.startPos
					&& node.endPos == fx.endPos){
				LogUtil2.logDebug(TAG, "AddCanvas FxNodeBase has existed~");
				return canvasNodes.size();
			}
		}
		canvasNodes.add(fx);
		return canvasNodes.size();
	}

	public int addFinishedNode(FxNode fx) {
		synchronized(this) {
			finishedNodes.add(fx);
			int count = finishedNodes.size();
			// Widens the track's time range. With minStart at its starting 10000, a node from 2 to
			// 5 sets minStart 2 and maxEnd 5; a later node from 4 to 8 only raises maxEnd to 8.
			minStart = Math.min(fx.getStartTime(), minStart);
			maxEnd = Math.max(fx.getEndTime(), maxEnd);
			return count;
		}
	}

	public void setCanvasSize(Context context, int flag) {
		synchronized(this) {
			int count = finishedNodes.size();
			for(int i = 0; i < count; i++) {
				FxNode node = finishedNodes.get(i);
				// Any flag other than -1 installs the canvas from EffectConfig.getCanvas with
				// index 0, whatever the flag's value; -1 restores each node's default canvas. The
				// flag itself is stored on every node.
				if (flag != -1) {
					node.setCanvas(EffectConfig.getCanvas(context, 0));
				} else {
					node.setCanvas(node.getDefaultCanvas());
				}
				node.setCanvasMode(flag);
			}
		}
	}

	public int getFinishedCount() {
		synchronized (this) {
			return finishedNodes.size();
		}
	}

	public FxNode getFinishedNode(int index){
		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size minus 1.
		return finishedNodes.get(index);
	}

	private Comparator<FxNode> nodeComparator=new Comparator<FxNode>(){
		public int compare(FxNode o1, FxNode o2) {
			return compareNodes(o1, o2);
		}
		public int compareNodes(FxNode o1,FxNode o2){
			// Orders by ascending type, and Collections.sort is stable, so nodes of the same type
			// keep their insertion order. Because renderFrame draws canvas nodes in list order,
			// higher types end up drawn over lower ones.
			return (o1.type < o2.type) ? -1 :
				(o1.type == o2.type) ? 0 : 1;
		}
	};

	public synchronized void sortCanvasNodes(){
		if (canvasNodes != null && canvasNodes.size() > 1) {
			try {
				Collections.sort(canvasNodes, nodeComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onSizeChanged(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		// Only the six transition buffers follow the view size; buf3 and buf4 are sized where they
		// are used.
		for(int i = 0; i< buf1.length; i++)
			buf1[i].resize(width,height);
		for(int i = 0; i< buf2.length; i++)
			buf2[i].resize(width,height);
    }

	public void splitNodesByTime(float time, Vector<FxNode> onFxNodes, Vector<FxNode> newFxNodes) {
        try {
            // Splits the finished nodes into active and inactive at the given time by appending to
            // the caller's vectors, which are not cleared first. An exception during the scan is
            // logged, and the vectors keep what was added before it.
            for(int i = 0; i < finishedNodes.size(); i++) {
                FxNode node = finishedNodes.get(i);
                if(node.isActive(time)){
                    onFxNodes.add(node);
                }else{
                    newFxNodes.add(node);
				}
            }
        }catch (Exception e){
			e.printStackTrace();
			LogUtil2.logInfo("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}
	}

	public void renderFrame(float time) {
		synchronized(this) {
			// All six working buffers are cleared first, so no pixels from the previous frame
			// remain.
			buf1[0].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			buf1[0].unbind();
			buf1[1].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			buf1[1].unbind();
			buf1[2].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			buf1[2].unbind();
			buf2[0].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			buf2[0].unbind();
			buf2[1].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			buf2[1].unbind();
			buf2[2].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			buf2[2].unbind();

			// 渲染一般转场
            int idx = -1;
            // Only the first active finished node renders. Its return value picks which buf1
            // buffer holds the result, and a negative value means nothing more is drawn this
            // frame.
            for (int i = 0; i < finishedNodes.size(); ++i){
                FxNode node = finishedNodes.get(i);
				if (node.isActive(time)) {
					if (i == 1) {
						LogUtil2.logInfo("","TRANSITION--IN VIDEOTRACK");
					}
					idx = node.renderTransition(time, buf1[0], buf1[1], buf1[2], buf2[0], buf2[1], buf2[2]);
					if (node.isImage()) {
						LogUtil2.logInfo("", "Image--trans+++++++++++++++++++++++++++");
					}
                    break;
                }
            }
			// idx < 0 : fx node is not active.
            if (idx >= 0) {
                buf1[idx].bind(false);
				FxNode alphaNode = null;
				// Active canvas nodes are drawn in list order into the chosen buffer. Type 9 nodes
				// are not drawn here; the last active one is kept as the alpha node. When
				// skipOverlayNodes is set, types 3, 4, 5, 7 and 11 are skipped too.
				for (int i = 0; i < canvasNodes.size(); i++) {
					FxNode node = canvasNodes.get(i);
					if(node.isActive(time)) {
						if (node.type != 9)
                        {
							if (FxConfig.skipOverlayNodes) {
								if(node.type != 7
									&& node.type != 4
									&& node.type != 5
									&& node.type != 3) {
									if (node.type == 11) {
									} else {
										node.render(time);
									}
								}
							} else {
								node.render(time);
							}
						} else if(node.type == 9)
						{
							alphaNode = node;
						}
                    }
                }
                buf1[idx].unbind();
                // oBuffer holds this frame's result; in a frame with no active finished node it
                // keeps what the last such frame left there.
                oBuffer = buf1[idx];
				
				// two-pass filter rendering at half size, disabled
				if (false && alphaNode.getFilter() instanceof FilterNode) {
					int forestCanvasWidth = FxCanvas.canvasWidth;
					int forestCanvasHeight = FxCanvas.canvasHeight;
					
					FilterNode blendNode = (FilterNode)alphaNode.getFilter();
					blendNode.setPass(0);
					GLES20.glViewport(0, 0, forestCanvasWidth/2, forestCanvasHeight/2);
					FxCanvas.applyViewport();
					buf4.resize(forestCanvasWidth/2, forestCanvasHeight/2);
					buf4.bind(false);
					shader.begin();
					shader.setTexture(0, oBuffer.getTexture());
					mvpMatrix.draw();					
					shader.end();
					alphaNode.render(time);
					buf4.unbind();
					oBuffer = buf4;
					oBuffer = buf1[idx];
					
					GLES20.glViewport(0, 0, forestCanvasWidth, forestCanvasHeight);
					FxCanvas.applyViewport();					
					oBuffer.bind(false);					
					shader.begin();
					shader.setTexture(0, buf4.getTexture());
					mvpMatrix.draw();
					shader.end();
					blendNode.setPass(1);
					alphaNode.render(time);					
					oBuffer.unbind();
                }

				// draw the alpha node into a buffer whose shorter side is at least 512
                if (alphaNode != null) {
                    int canvasWidth = FxCanvas.canvasWidth;
					int bufferHeight = FxCanvas.canvasHeight;
					// The alpha pass is sized from the canvas. A landscape or square canvas under
					// 512 high becomes 512 wide with the height scaled, so 640x360 gives 512x288.
					// A portrait canvas under 512 wide becomes 512 high, so 360x640 gives 288x512.
					// Any other canvas keeps its size, so 1280x720 stays 1280x720.
					int bufferWidth = 512;

					if (canvasWidth >= bufferHeight && bufferHeight < 512) {
						bufferHeight = (int) ((float) bufferHeight / canvasWidth * 512.0F);
					} else if (canvasWidth < bufferHeight && canvasWidth < 512) {
						bufferWidth = (int) ((float) canvasWidth / bufferHeight * 512.0F);
						bufferHeight = 512;
					} else {
						bufferWidth = canvasWidth;
					}
					buf3.resize(bufferWidth, bufferHeight);
					// The composited frame is copied into buf3 through the shader and quad, the
					// alpha node then draws over it, and buf3 becomes the output.
					buf3.bind(false);
					shader.begin();
					shader.setTexture(0, oBuffer.getTexture());
					mvpMatrix.draw();
					shader.end();
					alphaNode.render(time);
					buf3.unbind();
                    oBuffer = buf3;
                }
            }
        }
	}

    public BitmapTexture getOutputBuffer() {
        // Before any frame has produced output, the texture of buf1[0] is returned.
        if (oBuffer == null)
            oBuffer = buf1[0];
        return oBuffer.getTexture();
    }

    /**
     * Set through markEnded and never cleared in this class.
     */
    boolean ended = false;

    @Override
    public void markEnded() {
        ended = true;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }
}
