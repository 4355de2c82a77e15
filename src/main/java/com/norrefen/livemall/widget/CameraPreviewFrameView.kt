package com.norrefen.livemall.widget

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

/**
 * The live screen's camera preview: the surface the streaming manager draws the camera into.
 */
class CameraPreviewFrameView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs)
