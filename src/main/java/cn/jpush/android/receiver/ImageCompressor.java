/*
 * Shrinks an image file for storage. compressImage first reads only the source's dimensions, gets
 * a sample rate for them from computeSampleSize, decodes the pixels at that reduced size,
 * re-encodes them at quality 60 as PNG or JPEG according to the destination path, and overwrites
 * the destination file. Failures are logged and swallowed rather than thrown, and the decoded
 * bitmap is recycled once writing ends.
 */
package cn.jpush.android.receiver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* 
 * 图片简单压缩
 * */
public class ImageCompressor {
	/* 计算分辨率比例 */
	private static int computeSampleSize(int width, int height) {
		// Odd sides are rounded up to even first, so 1081 is treated as 1082.
		if (width % 2 == 1) {
			width += 1;
		}
		if (height % 2 == 1) {
			height += 1;
		}
		int max = width > height ? width : height;
		int min = width > height ? height : width;
		float d = (float) min / max;
		int rate = 1;
		if (d <= 1 && d > 9.0 / 16) {
			if (max < 1664) {
				rate = 1;
			} else if (max < 4990) {
				rate = 2;
			} else if (max > 4990 && max < 10240) {
				rate = 4;
			} else {
				// Integer division floors, and the check keeps the rate at 1 when max is under
				// 1280.
				rate = max / 1280 != 0 ? max / 1280 : 1;
			}
		} else if (d <= 9.0 / 16 && d > 0.5) {
			rate = max / 1280 != 0 ? max / 1280 : 1;
		} else {
			// Example: 4000x1000 gives d=0.25, 1280/0.25=5120 and 4000/5120≈0.78, so ceil yields a
			// rate of 1.
			rate = (int) Math.ceil(max / (1280.0 / d));
		}
		return rate;
	}

	/**
	 * 获取图片格式
	 */
	private static Bitmap.CompressFormat getCompressFormat(String formatName) {
		if (formatName.equals(XorStringCodec._se_v1("").intern())) {
			return Bitmap.CompressFormat.PNG;
		}
		return Bitmap.CompressFormat.JPEG;
	}

	/**
	 * Decodes with default options, so the bitmap comes back at full resolution, or as null when
	 * the file cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String pathName, int reqWidth,
                                      int reqHeight) {

		Bitmap img = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		img = BitmapFactory.decodeFile(pathName, opts);
		return img;
	}

	public static void compressImage(String srcPath, String destPath) {
		if (srcPath != null && destPath != null) {
			final BitmapFactory.Options options2 = new BitmapFactory.Options();
			// In bounds-only mode just outWidth and outHeight are filled and no pixel memory is
			// allocated; the null bitmap this returns is ignored.
			options2.inJustDecodeBounds = true;
			options2.inSampleSize = 1;
			BitmapFactory.decodeFile(srcPath, options2);
			int rate = computeSampleSize(options2.outWidth, options2.outHeight);
			Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + rate);
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			// The decoder divides each side by this value, so a rate of 2 keeps a quarter of the
			// pixels; values that are not powers of two are rounded down by the decoder.
			factoryOptions.inSampleSize = rate;
			factoryOptions.inJustDecodeBounds = false;
			final Bitmap bitmap = BitmapFactory.decodeFile(srcPath,
					factoryOptions);
			if (bitmap != null) {
				String formatName = ActionUtil.extractLastSegment(destPath);
				Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + formatName);
				try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
					// The whole encoded image is held in memory before any file I/O, so the
					// destination is left untouched if encoding fails.
					boolean isCompress = bitmap.compress(
							getCompressFormat(formatName), 60, baos);
					Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + isCompress);
					if (isCompress) {
						File file = new File(destPath);
						// A failed delete is only logged; FileOutputStream then truncates the
						// existing file anyway.
						if (file.exists()) {
							boolean delete = file.delete();
							if (!delete) {
								Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()
										+ destPath);
							}
						}
						try (FileOutputStream fos = new FileOutputStream(
								destPath)) {
							fos.write(baos.toByteArray());
						}
					}
				} catch (IOException ioException) {

					Logger.d(XorStringCodec._se_v1("").intern(),
							XorStringCodec._se_v1("").intern() + ioException.getMessage());
				} finally {
					// Runs whether writing succeeded or threw, so the bitmap must not be used
					// after this point.
					bitmap.recycle();
				}

			} else {
				Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			}
		} else {
			// With a null path nothing is read or written; only a log line is produced.
			Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
		}
	}
}
