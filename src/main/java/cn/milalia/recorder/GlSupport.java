/*
 * Decides whether this device's GPU can be used for GL-based screen capture, and picks native
 * helper file names by SDK level. probeGlCapability reads the GL renderer and version strings and
 * the EGL extension list. isGlSupported caches the probe's verdict in glCheckResult and probes
 * again only while that verdict is still undetermined. A passing probe also sets the powerVr and
 * glesWorkaround flags; the getters expose them and setGlesWorkaround can override the second.
 * GLES20.glGetString reads from the GL context current on the calling thread, so probing belongs
 * on a thread that has one.
 */
package cn.milalia.recorder;

import android.opengl.GLES20;
import android.os.Build;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class GlSupport {

	/**
	 * Set only by a probe that returns 1; otherwise it stays false.
	 */
	private static boolean powerVr = false;
	private static boolean glesWorkaround = false;
	/**
	 * Cached probe verdict: 0 means undetermined, 1 compatible, -1 incompatible. Only 0 causes
	 * another probe.
	 */
	private static int glCheckResult = 0;

	/**
	 * Compared by exact equality with the lower-cased Build.MODEL, so entries must be lower case.
	 */
	private static String[] unsupportedModels = new String[] {
			"coolpad 7296", "coolpad8295m", "e3",
			"e3t", "e6", "lenovo a670t", "lenovo a3000-h", "huawei g610-u00",
			"x805",
	};
	/**
	 * Compared as prefixes of the trimmed, lower-cased renderer string.
	 */
	private static String[] unsupportedGpus = new String[] {
			"powervr sgx 544mp"
	};
	private static String[] miPadModels = new String[] {
			"mi pad"
	};
	/**
	 * Prefixes of the trimmed, lower-cased renderer; both updateGlesWorkaround and isKnownGpu use
	 * this list.
	 */
	private static String[] supportedGpuPrefixes = new String[] {
			"mali-t624", "mali-t720", "mali-t760", "adreno (tm) 420",
			"adreno (tm) 405"
	};
	private static String[] mi3Models = new String[] {
			"mi 3"
	};

	/**
	 * Queries the default EGL display. With EGL_EXTENSIONS it returns the space-separated
	 * extension list that probeGlCapability splits.
	 */
	public static String queryEglString(int name) {
		EGL10 egl10 = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		return egl10.eglQueryString(display, name);
	}

	/**
	 * Only a GL ES 3.x version keeps the flag eligible; any other version resets it to false. Once
	 * true, it stays true. Otherwise a Mi Pad model or a listed GPU prefix turns it on: for
	 * example, renderer "Adreno (TM) 420" lower-cases to "adreno (tm) 420" and matches.
	 */
	private static void updateGlesWorkaround(String version, String gpuInfo) {
		if (!version.toLowerCase().trim().startsWith("opengl es 3.")) {
			glesWorkaround = false;
			return;
		}

		if (glesWorkaround) {
			return;
		}

		int i = 0;
		int n = 0;
		int count = 0;

		count = miPadModels.length;
		String model = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
		for (i=0; i<count; i++) {
			if (model.equals(miPadModels[i])) {
				glesWorkaround = true;
				return;
			}
		}

		count = supportedGpuPrefixes.length;
		String gpu = gpuInfo.toLowerCase().trim();
		for (n=0; n<count; n++) {
			String prefix = supportedGpuPrefixes[n];
			if (gpu.startsWith(prefix)) {
				glesWorkaround = true;
				return;
			}
		}
	}

	public static void setGlesWorkaround(boolean gw) {
		glesWorkaround = gw;
	}

	/** OpenGL模块检测是否支持 */
	public static boolean isGlSupported() {
		// A probe that returns 0 leaves the cache undetermined, so the next call probes again; 1
		// and -1 are kept.
		if (glCheckResult == 0) {
			// 检测显卡是否能支持画面捕获
			glCheckResult = probeGlCapability();
		}

		if (glCheckResult == 1) {
			return true;
		}
		return false;
	}

	/** 此设备GPU是否支持 */
	private static boolean isAllowedDevice(String gpuInfo) {
		int count = unsupportedModels.length;
		String model = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
		// The GPU prefix list is checked first, then the exact model list; a hit in either one
		// rejects the device.
		count = unsupportedGpus.length;
		for (int n=0; n<count; n++) {
			String prefix = unsupportedGpus[n];
			if (gpuInfo.toLowerCase().trim().startsWith(prefix)) {
				return false;
			}
		}
		count = unsupportedModels.length;
		for (int n=0; n<count; n++) {
			String unsupportedModel = unsupportedModels[n];
			if (model.equals(unsupportedModel)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Exact, case-sensitive match against each element; an empty array gives false.
	 */
	public static boolean containsString(String[] strs, String s) {
		for (String str : strs) {
			if (s.equals(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the same Mi Pad and GPU-prefix test as updateGlesWorkaround, but reads the renderer
	 * itself and ignores the GL version. A throwing or null read gives false.
	 */
	public static boolean isKnownGpu() {
		String gpuInfo = null;
		try {
			gpuInfo = GLES20.glGetString(GLES20.GL_RENDERER);
		} catch (Throwable t) {
			RecorderLog.getInstance().w(t);
		}

		if (gpuInfo != null) {
			int count = miPadModels.length;
			String model = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
			for (int i=0; i<count; i++) {
				if (model.equals(miPadModels[i])) {
					return true;
				}
			}

			count = supportedGpuPrefixes.length;
			String gpu = gpuInfo.toLowerCase().trim();
			for (int n=0; n<count; n++) {
				String prefix = supportedGpuPrefixes[n];
				if (gpu.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isPowerVr() {
		return powerVr;
	}

	public static boolean isGlesWorkaround() {
		return glesWorkaround;
	}

	/**
	 * Maps the SDK level to a native library file name, grouping some levels together. For
	 * example, 22 gives libmedia_code_21.so and 16 gives libmedia_code_17.so. An unlisted level
	 * such as 12 or 24 falls through to libmedia_code_12.so or libmedia_code_24.so.
	 */
	public static String getMediaCodeLibName() {
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		RecorderLog.getInstance().i("android sdk = " + sdkInt);

		if (sdkInt == 23) {//6.0
			return "libmedia_code_23.so";
		} else if (sdkInt == 22 || sdkInt == 21) {//5.0
			return "libmedia_code_21.so";
		} else if (sdkInt == 19) {
			return "libmedia_code_19.so";
		} else if (sdkInt == 18) {// JB
			return "libmedia_code_18.so";
		} else if (sdkInt == 17 || sdkInt == 16) {
			return "libmedia_code_17.so";
		} else if (sdkInt == 15 || sdkInt == 14) {
			return "libmedia_code_14.so";
		} else if (sdkInt == 13 || sdkInt == 11) {
			return "libmedia_code_13.so";
		} else if (sdkInt == 9 || sdkInt == 10) {
			return "libmedia_code_10.so";
		} else {
			return "libmedia_code_" + sdkInt + ".so";
		}
	}

	/**
	 * Below 17 picks screencap_16, 17 to 20 picks screencap_17, and 21 or above picks
	 * screencap_21.
	 */
	public static String getScreencapName() {
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		if (sdkInt < 17) {
			return "screencap_16";
		} else if (sdkInt < 21) {
			return "screencap_17";
		}
		return "screencap_21";
	}

	/**
	 * 0: not determined<br/>
	 * -1: gpu incompatible<br/>
	 * 1: gpu compatible<br/>
	 */
	private static int probeGlCapability() {
		String version = null;
		String renderer = null;
		String extensions = null;
		try {
			renderer = GLES20.glGetString(GLES20.GL_RENDERER);
			version = GLES20.glGetString(GLES20.GL_VERSION);
			extensions = queryEglString(EGL10.EGL_EXTENSIONS);
		} catch (Throwable t) {
			RecorderLog.getInstance().w(t);
			// Forcing renderer to null means a throw that comes after a supported version was read
			// yields 0, so the probe is retried later instead of giving a verdict.
			renderer = null;
		}

		boolean glVersionSupported = false;
		// Accepts ES 2.x, ES 3.x and the ES-CM 1.1 profile; a null version is unsupported and
		// leads to -1.
		if (version != null &&
				(version.toLowerCase().trim().startsWith("opengl es 2.")
						|| version.toLowerCase().trim().startsWith("opengl es 3.")
						|| version.toLowerCase().trim().startsWith("opengl es-cm 1.1"))) {
			glVersionSupported = true;
		}

		// 未取得显卡信息，暂不确定
		if (glVersionSupported && renderer == null) {
			return 0;
		}

		// 显卡厂商须在支持列表中
		boolean rendererSupported = false;
		if (glVersionSupported && renderer != null) {
			// The vendor check uses prefixes only, so "Mali-T760 MP8" passes through "mali-".
			if (renderer.toLowerCase().trim().startsWith("adreno")
					|| renderer.toLowerCase().trim().startsWith("mali-")
					|| renderer.toLowerCase().trim().startsWith("powervr")
					|| renderer.toLowerCase().trim().startsWith("nvidia")) {
				rendererSupported = true;
			}
		}

		// 解析扩展字符串
		boolean extSupported = false;
		if (rendererSupported) {
			// The extension string is split on single spaces, and each of the three required names
			// must appear as a whole token.
			String[] sets = extensions.split(" ");
			if (isAllowedDevice(renderer)) {
				if (containsString(sets, "EGL_KHR_image")
						&& containsString(sets, "EGL_KHR_image_base")
						&& containsString(sets, "EGL_KHR_gl_renderbuffer_image")) {
					extSupported = true;
				}
			}
		}

		// 所有条件都满足，则支持此设备
		if (extSupported) {
			// This is the only place the flags change during a probe, reached only when every
			// check has passed.
			powerVr = renderer.toLowerCase().trim().startsWith("powervr");
			updateGlesWorkaround(version, renderer);
			return 1;
		}

		return -1;
	}

}
