/*
 * Sets up the app's external-storage folders and builds scaled bitmaps. makeAppCacheDir fills the
 * static directory paths that checkFileExists depends on. The bitmap helpers first decode only the
 * image bounds, pick a sample size from the requested size, then decode again with
 * getBitmapOptions settings.
 */
package com.selronex.jianai.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * These paths stay null until makeAppCacheDir succeeds in finding mounted storage; each ends
	 * with a separator so a file name can be appended directly.
	 */
	public static String fileUpdateDir, pictureDir, videoDir;

	/**
	 * 判断sd卡是否存在
	 */
	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 创建app缓存目录
	 */
	public static boolean makeAppCacheDir(Context context) {
		boolean isMakeSuccess = false;
		if (!FileUtils.isSdcardExist()) {
			System.out.println("sd卡不存在");
		} else {
			String SDPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// mkdir makes only one level, so the parent folder is created before its update,
			// picture and video children.
			String superPath = SDPath + File.separator + "simpleLove";
			File dirSuper = new File(superPath);
			if (!dirSuper.exists()) {
				dirSuper.mkdir();
			}
			File FileUpdateDir = new File(dirSuper, "update");
			if (!FileUpdateDir.exists()) {
				FileUpdateDir.mkdir();
			}
			File PictureDir = new File(dirSuper, "picture");
			if (!PictureDir.exists()) {
				PictureDir.mkdir();
			}
			File VideoDir = new File(dirSuper, "video");
			if (!VideoDir.exists()) {
				VideoDir.mkdir();
			}
			// The paths are assigned even if a mkdir failed; the return value below is the only
			// signal of whether all three folders exist.
			FileUtils.fileUpdateDir = FileUpdateDir.getAbsolutePath()
					+ File.separator;
			FileUtils.pictureDir = PictureDir.getAbsolutePath()
					+ File.separator;
			FileUtils.videoDir = VideoDir.getAbsolutePath()
					+ File.separator;
			if(FileUpdateDir.exists() && PictureDir.exists() && VideoDir.exists()){
				
				isMakeSuccess = true;
			}
		}
		return isMakeSuccess;
		
	}

	/**
	 * 检查文件是否存在
	 */
	public static boolean checkFileExists(String fileName) {
		boolean status;

		try {
			// Looks only inside videoDir, so makeAppCacheDir must have run first.
			File file = new File(FileUtils.videoDir + fileName);
			if (file.exists()) {
				status = true;
			} else {
				status = false;
			}
		} catch (Exception e) {
			status = false;
		}

		return status;
	}
	
	/**
	 * 获取图片缩略图
	 * @param  imagePath   图像的路径
	 * @param  width       指定输出图像的宽度
	 * @param  height      指定输出图像的高度
	 * @return Bitmap      生成的缩略图
	 */
	public static Bitmap getImageThumbnail(String imagePath,int width,int height){
	 Bitmap bitmap = null;
	 BitmapFactory.Options options = new BitmapFactory.Options();
	 //这个属性设置为true表示只读取图像的宽和高，而不会去读取它的数据
	 //这样做有利于减少内存的占用
	 options.inJustDecodeBounds = true;
	 //获取要生成缩略图的图像信息
	 bitmap =  BitmapFactory.decodeFile(imagePath, options);
	 //再次设置options ，inJustDecodeBounds为false表示读取数据
	 options.inJustDecodeBounds = false;	 
	
	 int h = options.outHeight;
	 int w = options.outWidth;
	 //获取缩放比例inSampleSize
	 int beWidth = w/width;
	 int beHeight = h/height;
	 int be;
	 // The smaller integer ratio is used, so the decoded image stays at least as large as
	 // requested. For example, 4000x3000 into 200x200 gives ratios 20 and 15, so the sample size
	 // is 15. A source smaller than the target gives 0, which is raised to 1.
	 if(beWidth < beHeight){
	  be = beWidth;
	 }else{
	  be = beHeight;
	 }
	 if(be <= 0){
	  be =1;
	 }
	 options.inSampleSize = be;
	 //再次读取图片到内存
	 bitmap = BitmapFactory.decodeFile(imagePath, options);
	 //利用ThumbnailUtils强制调整图片宽度和高度
	 bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	 return bitmap;
	}
	
	/**
	 * 获取视频的缩略图
	 * @param videoPath    要获取缩略图的途径
	 * @param width        指定输出视频的宽度
	 * @param height       指定输出视频的高度
	 * @param kind         参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND
	 * @return bitmap      返回一个视频缩略图
	 */
	public static Bitmap getVideoThumbnail(String videoPath,int width,int height,int kind){
	 Bitmap bitmap = null;
	
	 // May yield null, for example when the video cannot be read.
	 bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	 bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	 return bitmap;
	}

	public static BitmapDrawable decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) throws IOException {
		Bitmap image = null;
		InputStream is = null;
		try {
			is = res.openRawResource(resId);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 只解析图片的宽高，不加载图片数据
			opt.inJustDecodeBounds = true;
			// The bounds pass consumes the stream, which is why the resource is reopened before
			// the real decode.
			BitmapFactory.decodeStream(is, null, opt);
			// 根据需要的宽高
			int widthRatio = (int) Math.ceil(opt.outWidth / (float) reqWidth);
			int heightRatio = (int) Math.ceil(opt.outHeight
					/ (float) reqHeight);
			
			// The fresh options clear inJustDecodeBounds. Sampling is applied only when both ceil
			// ratios exceed 1, and then the larger one is used. For example, 1000x800 into 300x300
			// gives 3.33 rounded up to 4 and 2.67 rounded up to 3, so the sample size is 4.
			opt = getBitmapOptions();
			if (widthRatio > 1 && heightRatio > 1) {
				if (widthRatio > heightRatio) {
					opt.inSampleSize = widthRatio;
				} else {
					opt.inSampleSize = heightRatio;
				}
			}
			is.close();
			is = res.openRawResource(resId);
			image = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new BitmapDrawable(res, image);
	}

	/**
	 * Same sampling as decodeSampledBitmapFromResource, but returns the bitmap itself, or null
	 * when decoding fails.
	 */
	public static Bitmap getBitmapConsideringSize(Resources res, int resId,
			int reqWidth, int reqHeight) {
		Bitmap image = null;
		InputStream is = null;
		try {
			is = res.openRawResource(resId);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);
			// 根据需要的宽高
			int widthRatio = (int) Math.ceil(opt.outWidth / (float) reqWidth);
			int heightRatio = (int) Math.ceil(opt.outHeight
					/ (float) reqHeight);
			opt = getBitmapOptions();
			if (widthRatio > 1 && heightRatio > 1) {
				if (widthRatio > heightRatio) {
					opt.inSampleSize = widthRatio;
				} else {
					opt.inSampleSize = heightRatio;
				}
			}
			is.close();
			is = res.openRawResource(resId);
			image = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	/**
	 * Only the first supplied options object is used and modified in place; with none, a new one
	 * is made.
	 */
	public static final BitmapFactory.Options getBitmapOptions(
			BitmapFactory.Options... option) {
		BitmapFactory.Options options = null;
		if (null == option || 0 == option.length) {
			options = new BitmapFactory.Options();
		} else {
			options = option[0];
		}
		options.inPurgeable = true;
		options.inInputShareable = true;
		// RGB_565 stores 2 bytes per pixel with no alpha, half the size of the default ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

}
