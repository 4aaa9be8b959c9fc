/*
 * Builds text descriptions of the current thread's call stack for debug logging. Each method reads
 * the stack through Thread or Throwable and skips the frames of this class, Thread and native
 * code, so the reported frames are those of the calling code. enter and leave produce matching
 * "+++ [" and "--- [" lines naming the traced method and its caller, with arguments and return
 * value rendered by getShortParams. getCaller and logCurrentMethod report a frame a chosen number
 * of levels above the call.
 */
package com.accenture.common.presentation.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Utility class for tracing method calls and returns
 */

public class TraceUtils {
	private static final String	TAG					= "TraceUtils";

	/**
	 * One space is appended per printed frame, so each line is indented one space deeper than the
	 * one before.
	 */
	private static final String	S_TAB				= " ";
	/**
	 * Evaluated once when the class loads.
	 */
	private static final String	S_LINE_SEPARATOR	= mkSystemNewLine();

	private static final String	LEAVE_BEGIN			= "--- [";
	private static final String	LEAVE_END			= "]";
	private static final String	ENTER_BEGIN			= "+++ [";
	private static final String	ENTER_END			= "]";

	private static final String	CALL_FLAG			= " is called by ";
	private static final String	RETURN_FLAG			= " returns to ";

	private TraceUtils() {
		// hides constructor
	}

	public static void findCaller() {
		StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
		// Starts at 1 to leave out the frame of findCaller itself, then logs every outer frame up
		// to the bottom of the stack.
		for (int i = 1, len = stackTraceElements.length; i < len; i++) {
			StackTraceElement stackTraceElement = stackTraceElements[i];
			final String className = stackTraceElement.getClassName();
			final String methodName = stackTraceElement.getMethodName();
			final int lineNumber = stackTraceElement.getLineNumber();
			Log.d(TAG, "StackTrace: " + className + "." + methodName + " ---" + lineNumber + " line");
		}

	}

	public static String printReverseStackTrace() {
		int idx = 0;
		StringBuilder stackTrace = new StringBuilder("");
		StringBuilder stackTraceTab = new StringBuilder("");
		StackTraceElement[] stackTraceElems = Thread.currentThread().getStackTrace();

		// Walks from the outermost frame inward and stops before index 0, so the trace reads from
		// thread entry down to the call.
		for (int i = stackTraceElems.length - 1; i > 0; --i) {
			StackTraceElement stackTraceElement = stackTraceElems[i];
			if (stackTraceElement.isNativeMethod()) {
				continue;
			}
			if (stackTraceElement.getClassName().equals(TraceUtils.class.getName())) {
				// The frame at i + 1 is the caller of this method. It goes into a header line
				// inserted before all frame lines.
				stackTraceElement = stackTraceElems[i + 1];
				stackTrace.insert(0, " StackTrace: (" + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName()
						+ ")" + S_LINE_SEPARATOR);
				continue;
			}
			// The first line gets a plain space and later ones " -> ". For example a call chain
			// run → load → this method yields a header naming load, then run, then "-> load" one
			// space deeper.
			stackTrace.append(stackTraceTab).append(0 == idx++ ? " " : " -> ").append(stackTraceElement.toString())
					.append(S_LINE_SEPARATOR);
			stackTraceTab.append(S_TAB);
		}

		return stackTrace.toString();
	}

	public static String printStackTrace() {
		StringBuilder stackTrace = new StringBuilder("");
		StringBuilder stackTraceTab = new StringBuilder("");
		StackTraceElement stackTraceElems[] = Thread.currentThread().getStackTrace();
		StackTraceElement stackTraceElement = null;
		int iidx = 0;

		// Walks innermost first, so the first frame kept is the direct caller of printStackTrace.
		// It is named in the header and leads the list, and outer frames follow with " <- ".
		for (int i = 0, len = stackTraceElems.length; i < len; ++i) {
			stackTraceElement = stackTraceElems[i];
			if (stackTraceElement.getClassName().equals(Thread.class.getName()) || stackTraceElement.isNativeMethod()) {
				continue;
			}
			if (stackTraceElement.getClassName().equals(TraceUtils.class.getName())) {
				continue;
			}
			if (iidx == 0) {
				stackTrace.insert(0, " StackTrace: (" + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName()
						+ ")" + S_LINE_SEPARATOR);
			}
			stackTrace.append(stackTraceTab).append(iidx++ == 0 ? " " : " <- ").append(stackTraceElement.toString())
					.append(S_LINE_SEPARATOR);
			stackTraceTab.append(S_TAB);
		}

		return stackTrace.toString();
	}

	public static String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return "";
		}

		// Returns at the first frame that is not native, Thread or this class, which is the method
		// that called getFunctionName. The format is "[ thread: File.java:line method ]".
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(TraceUtils.class.getName())) {
				continue;
			}
			return "[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":" + st.getLineNumber() + " "
					+ st.getMethodName() + " ]";
		}

		return "";
	}

	public static String enter(Object... objs) {
		// Passing null as comment makes enterWithComment add nothing after the caller part.
		return enterWithComment(null, objs);
	}

	public static String enterWithComment(String comment, Object... objs) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		StackTraceElement caller = null;
		StackTraceElement callee = null;

		// Takes the first frame outside Thread, native code and this class as callee and the
		// frame after it as caller.
		for (StackTraceElement element : ste) {
			// Only frames before the callee are filtered. The caller is taken as the very next
			// frame whatever its class.
			if (callee == null && isThreadNativeOrTraceFrame(element)) {
				continue;
			}
			if (callee != null) {
				caller = element;
				break;
			}
			callee = element;
		}

		StringBuilder sb = new StringBuilder(ENTER_BEGIN);

		if (callee != null) {
			sb.append(callee.getClassName()).append(".").append(callee.getMethodName()).append("(");
		}

		// Process parameters
		final StringBuilder parameters = new StringBuilder();
		// A null or empty argument array still prints "()". Arguments are joined with ", " in the
		// order given.
		if (objs != null && objs.length > 0) {
			parameters.append(getShortParams(objs[0]));
			for (int i = 1; i < objs.length; ++i) {
				parameters.append(", ").append(getShortParams(objs[i]));
			}
			sb.append(parameters);
		}

		sb.append(")");
		if (caller != null) {
			sb.append(CALL_FLAG).append(caller.getClassName()).append(".").append(caller.getMethodName()).append("()")
					.append(" @").append(caller.getFileName()).append(":").append(caller.getLineNumber()).append(" #")
					.append(Thread.currentThread().getName());
		}

		// The comment is appended with no separator directly after the thread name, or after ")"
		// when no caller was found.
		sb.append(comment == null ? "" : comment).append(ENTER_END);

		return sb.toString();
	}

	public static String leave() {
		return leaveWithComment(null);
	}

	public static String leave(Object retVal) {
		return leaveWithComment(retVal);
	}

	/**
	 * The argument is the traced method's return value. Null and no value both print "ret{}".
	 */
	public static String leaveWithComment(Object retVal) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		StackTraceElement caller = null;
		StackTraceElement callee = null;

		// Same callee and caller rule as in enterWithComment.
		for (StackTraceElement element : ste) {
			if (callee == null && isThreadNativeOrTraceFrame(element)) {
				continue;
			}
			if (callee != null) {
				caller = element;
				break;
			}
			callee = element;
		}

		StringBuilder sb = new StringBuilder(LEAVE_BEGIN);

		if (callee != null) {
			sb.append(callee.getClassName()).append(".").append(callee.getMethodName()).append("()")
					.append(" ret{").append(retVal == null ? "" : getShortParams(retVal)) .append(
					"}");
		}

		if (caller != null) {
			sb.append(RETURN_FLAG).append(caller.getClassName()).append(".")
					.append(caller.getMethodName()).append("()").append(" @")
					.append(caller.getFileName()).append(":").append(caller.getLineNumber())
					.append(" #").append(Thread.currentThread().getName());
		}

		sb.append(LEAVE_END);

		return sb.toString();
	}

	private static String mkSystemNewLine() {
		return System.getProperty("line.separator", /* Default Value */"\n");
	}

	/**
	 * getDeclaredMethod finds toString only when the object's own class declares it. An inherited
	 * override, or an array, falls back to "SimpleName@hexHashCode".
	 */
	private static String getShortParams(Object o) {
		if (o == null) {
			return "null";
		} else {
			try {
				o.getClass().getDeclaredMethod("toString");
				return String.valueOf(o);
			} catch (NoSuchMethodException e) {
				return o.getClass().getSimpleName() + "@" + Integer.toHexString(o.hashCode());
			}
		}

	}

	/**
	 * 得到调用方法的信息
	 *
	 * @param depth
	 *            0表示caller的StackTraceElement，即直接调用getCaller那一层的信息； 1表示caller的调用者的信息；2以此类推
	 */
	public static StackTraceElement getCaller(int depth) {
		// Depth 0 is the frame that called getCaller, 1 its caller, and so on.
		if (depth < 0) {
			throw new IllegalArgumentException("depth cannot be negative");
		}

		StackTraceElement[] ste = Thread.currentThread().getStackTrace();

		if (ste == null || ste.length < depth + 2) {
			return null;
		}

		// Matches the first frame whose method is named getCaller in any class. The frame depth +
		// 1 below it is returned.
		for (int i = 0; i < ste.length - 1; i++) {
			if ("getCaller".equals(ste[i].getMethodName())) {
				return ste[i + depth + 1];
			}
		}
		return null;
	}

	public static void logCurrentMethod(String tag) {
		// Depth 1 skips logCurrentMethod itself, so the logged name is that of its caller.
		StackTraceElement caller = getCaller(1);

		if (caller == null) {
			return;
		}

		String clsName = caller.getClassName();
		// Keeps only the text after the last '.', for example "a.b.Foo" becomes "Foo". A class
		// name without a package is kept whole.
		final int pos = clsName.lastIndexOf('.');

		if (pos > -1) {
			clsName = clsName.substring(pos + 1);
		}

		Log.d(tag, clsName + "." + caller.getMethodName());
	}

	public static File getDebugFilesDir() {
		// Returns the root of primary external storage from the Android Environment.
		return Environment.getExternalStorageDirectory();
	}


	/** Whether the frame is native, of Thread or of this class, none of which is a traced method. */
	private static boolean isThreadNativeOrTraceFrame(StackTraceElement element) {
		return element.isNativeMethod() || element.getClassName().equals(Thread.class.getName())
				|| element.getClassName().equals(TraceUtils.class.getName());
	}
}
