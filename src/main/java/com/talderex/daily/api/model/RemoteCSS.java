/*
 * Holds a remote stylesheet payload (version, update time, night and day CSS text, platform) that
 * Gson fills from JSON, and keeps that CSS as files in a "css" folder under the app's private
 * files directory. save writes the day and night strings to files named by theme and version.
 * getCSS finds such a file again and returns null when it does not exist, and delete and clearAll
 * remove files. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.talderex.daily.api.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.talderex.daily.MainApp;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mcxiaoke.next.utils.IOUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.io.File;

public class RemoteCSS implements BaseModel {
	private static final boolean DEBUG = false;
	private static final String TAG = RemoteCSS.class.getSimpleName();

	/**
	 * Theme goes first and version second, so theme "light" with version 3 gives "light_3.css".
	 */
	public static final String CSS_FILENAME = "%1$s_%2$s.css";
	public static final String CSS_DIR = "css";

	@Expose
	public int version;

	@Expose
	@SerializedName("update_time")
	public String date;

	@Expose
	@SerializedName("night")
	public String dark;

	@Expose
	@SerializedName("day")
	public String light;

	@Expose
	public String platform;

	/**
	 * Get {@link Context}'s CSS store directory
	 * 
	 * @return {@link File}
	 */
	public static File getDir(Context context) {
		// Every file helper below goes through here, so the folder exists before any write or
		// lookup; the result of mkdirs is not checked.
		File cssDir = new File(context.getFilesDir(), CSS_DIR);
		if (!cssDir.exists()) {
			cssDir.mkdirs();
		}
		return cssDir;
	}

	/**
	 * Returns false for empty css, for a failed write, for a failed rename or for any exception,
	 * and true only once the renamed file holds the full text.
	 */
	private static boolean saveCSS(Context context, String css, String fileName) {
		boolean result = false;

		// The millisecond suffix gives each write its own temp file, so the target name only
		// receives content after writeString has reported success.
		final String tmpName = fileName + "." + System.currentTimeMillis();
		if (StringUtils.isNotEmpty(css)) {
			try {
				File tmp = new File(getDir(context), tmpName);
				File target = new File(getDir(context), fileName);
				boolean saveResult = IOUtils.writeString(tmp, css);
				if (saveResult) {
					result = tmp.renameTo(target);
				}
			} catch (Exception e) {
				// a failed write just leaves result false
			}
		}
		return result;
	}

	public static void clearAll(Context context) {
		IOUtils.delete(getDir(context));
	}

	public static void delete(Context context, int version) {
		// Version 0 or below does nothing here, although getCSS accepts 0.
		if (version > 0) {
			// getCSS returns null for a missing file, so the null checks simply skip themes that
			// were never saved.
			File ls = getCSS(context, "light", version);
			File ds = getCSS(context, "dark", version);
			if (ls != null) {
				ls.delete();
			}

			if (ds != null) {
				ds.delete();
			}
		}
	}

	public static File getCSS(Context context, String theme, int version) {
		File cssFile = null;
		// An empty theme or a negative version yields null before any file is built.
		if (StringUtils.isEmpty(theme) || version < 0) {
			return null;
		}

		cssFile = new File(getDir(context), String.format(CSS_FILENAME, theme,
				String.valueOf(version)));
		// A File is returned only when it exists, so callers can test the result against null to
		// learn whether the CSS is present.
		if (!cssFile.exists()) {
			cssFile = null;
		}
		return cssFile;
	}

	public static File getCSS(Context context, int version) {
		// The name of the app's current theme becomes the theme part of the file name.
		return getCSS(context, MainApp.get().getAppTheme().getName(), version);
	}

	public boolean save(Context context) {
		// Both files share this version suffix, so a saved pair is looked up by one version
		// number.
		String suffix = String.valueOf(version);

		boolean lightResult = saveCSS(context, light,
				String.format(CSS_FILENAME, "light", suffix));

		boolean darkResult = saveCSS(context, dark,
				String.format(CSS_FILENAME, "dark", suffix));

		// Both saves have already run, so one file may be written while the other fails; the
		// result is true only when both succeeded.
		return lightResult & darkResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in the Parcel constructor, or the fields would be
		// shifted.
		dest.writeInt(this.version);
		dest.writeString(this.date);
		dest.writeString(this.dark);
		dest.writeString(this.light);
		dest.writeString(this.platform);
	}

	public RemoteCSS() {
	}

	public RemoteCSS(Parcel in) {
		this.version = in.readInt();
		this.date = in.readString();
		this.dark = in.readString();
		this.light = in.readString();
		this.platform = in.readString();
	}

	public static final Parcelable.Creator<RemoteCSS> CREATOR = new Parcelable.Creator<RemoteCSS>() {
		public RemoteCSS createFromParcel(Parcel source) {
			return new RemoteCSS(source);
		}

		public RemoteCSS[] newArray(int size) {
			return new RemoteCSS[size];
		}
	};

	@Override
	public String toJson() {
		return ApiHelper.getGson().toJson(this);
	}

	@Override
	public String toString() {
		// The platform value is printed under the label "desc".
		return "RemoteCSS{" + "ver=" + version + ", date='" + date + '\''
				+ ", dark='" + dark + '\'' + ", light='" + light + '\''
				+ ", desc='" + platform + '\'' + '}';
	}
}
