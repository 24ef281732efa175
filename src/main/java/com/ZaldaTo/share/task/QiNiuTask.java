/*
 * Uploads a video to Qiniu in blocks, asks Qiniu to join the blocks into one file (mkfile), then
 * posts the resulting hash and persistent id, the video duration and an optional cover image to
 * the app's save_video_data API. Each finished block is appended as a CSV line to a record file
 * for that video on external storage. The constructor reads that file back, so a block already
 * uploaded can be found by index when an upload resumes. The callback set in the constructor runs
 * the sequence: onBlockSuccess records blocks, and onSuccess runs mkfile and then the server save.
 * The record is deleted only after the server save succeeds.
 */
package com.ZaldaTo.share.task;

import android.os.Environment;
import android.text.TextUtils;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.HttpUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.core.RecPlay;
import com.ZaldaTo.share.QnResult;
import com.ZaldaTo.share.ShareManager;
import com.google.gson.Gson;
import com.qiniu.auth.Authorizer;
import com.qiniu.conf.Conf;
import com.qiniu.resumableio.SliceUploadTask.Block;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.ChunkUploadCallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.Http;
import com.qiniu.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class QiNiuTask extends UploadTask {

	/**
	 * Base host for mkblk URLs; it starts at Conf.UP_HOST and is read only by getMkblkUrl.
	 */
	private volatile String orginHost = Conf.UP_HOST;
	private Authorizer auth = null;
	private String mVideoId;
	private PutExtra extra;
	private MyFileBlockRecord mBlockRecord;
	/**
	 * Blocks read from the resume record; stays null when there is no record file or reading it
	 * failed.
	 */
	private List<Block> hasUploadBlocks;

	public QiNiuTask(ShareManager shareManager, Video uploadingFile, String uploadToken) {
		super(shareManager, uploadingFile);
		auth = new Authorizer();
		auth.setUploadToken(uploadToken);
		mVideoId = uploadingFile.getVideoId();
		
		extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		// Keys starting with "x:" are added to the mkfile URL by buildMkfileUrl, each value
		// url-safe base64 encoded.
		extra.params.put("x:a", "bb");
		
		mBlockRecord = new MyFileBlockRecord(mVideoId);
		setCallback(callback);

		// upload resume
		List<Block> blks = mBlockRecord.load();
		// An empty record file yields an empty list rather than null, so hasUploadBlocks is still
		// set.
		if (blks != null) {
			String str = "blks.size(): " + blks.size() + " ==> ";
			for (Block b : blks) {
				str += b.getIdx() + ", ";
			}
			str += "\r\n";
			LogUtils.d("startUpload pre =" + str);
			hasUploadBlocks = blks;
		}
	}

	/**
	 * Linear search by block index; returns null when no record was loaded or that index was never
	 * recorded.
	 */
	protected Block getFromUploadedBlocks(int idx) {
		if (hasUploadBlocks != null) {
			for (Block b : hasUploadBlocks) {
				if (idx == b.getIdx()) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * For example, a 4194304-byte block gives orginHost + "/mkblk/4194304".
	 */
	protected String getMkblkUrl(long blkLength) {
		return orginHost + "/mkblk/" + blkLength;
	}

	/**
	 * Continues a block on the host that returned ret, at its context and offset; host h, ctx c
	 * and offset 262144 give h/bput/c/262144. A null ret gives a null URL.
	 */
	protected String getBlkUrl(ChunkUploadCallRet ret) {
		String blkUrl = null;
		if (ret != null) {
			blkUrl = ret.getHost() + "/bput/" + ret.getCtx() + "/" + ret.getOffset();
		}
		return blkUrl;
	}

	@Override
	protected Map<String, String> getHeader() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Authorization", "UpToken " + auth.getUploadToken());
		return map;
	}

	protected final CallBack callback = new SimpleCallback() {
		@Override
		public void onSuccess(UploadCallRet ret) {
			// Completion is reported only when the file was made and the video saved.
			if (notifySuccess(ret)) {
				super.onSuccess(ret);
			}
		}

		@Override
		public void onProcess(long current, long total) {
			super.onProcess(current, total);
		}

		@Override
		public void onBlockSuccess(Block ret) {
			// Writing each block as soon as it succeeds is what lets a later run resume after the
			// process stops mid-upload.
			if (mBlockRecord != null) {
				mBlockRecord.serialize(ret);
			}
			super.onBlockSuccess(ret);
		}

		@Override
		public void onFailure(CallRet ret) {
			super.onFailure(ret);
		}

		// Joins the contexts of mExistsBlocks in list order and sends them to the host of the last
		// block, which needs the list to hold at least one block. The retry budget is
		// Conf.CHUNK_TRY_TIMES + 1.
		private CallRet mkfile() {
			List<Block> rets = mExistsBlocks;

			String ctx = mkCtx(rets);
			String lastHost = rets.get(rets.size() - 1).getHost();
			return mkfile(ctx, lastHost, Conf.CHUNK_TRY_TIMES + 1);
		}

		// Contexts a, b and c give ",a,b,c", and substring(1) drops the leading comma to give
		// "a,b,c".
		private String mkCtx(List<Block> rets) {
			StringBuffer sb = new StringBuffer();
			for (Block ret : rets) {
				sb.append(",").append(ret.getCtx());
			}
			return sb.substring(1);
		}

		// Retries by recursion with time lowered by one on each try, for a 5xx status other than
		// 579 or for a 400. With time = 2, up to three requests are made. Any other status returns
		// the result at once.
		private CallRet mkfile(String ctx, String lastHost, int time) {
			CallRet ret = null;
			try {
				String url = buildMkfileUrl(lastHost);
				HttpPost hp = Util.newPost(url);
				setHeaders(hp);
				hp.setEntity(new StringEntity(ctx));

				HttpResponse res = Http.getHttpClient().execute(hp);
				ret = Util.handleResult(res);
				int statusCode = ret.getStatusCode();
				if (statusCode != 579 && statusCode / 100 == 5 && time > 0) {
					return mkfile(ctx, lastHost, time - 1);
				}
				if (statusCode == 400 && time > 0) {
					return mkfile(ctx, lastHost, time - 1);
				}
			} catch (Exception e) {
				// Exceptions use the same retry budget. Once it runs out, the last one is returned
				// as a failed result.
				if (time > 0) {
					return mkfile(ctx, lastHost, time - 1);
				}

				return new ChunkUploadCallRet(0, e);
			}
			return ret;
		}

		// A file size of 1000 and video id v give host/mkfile/1000/key/<base64 of v>/x:a/<base64
		// of "bb">. The mimeType segment is added only when mimeType is non-blank.
		private String buildMkfileUrl(String baseUrl) {

			StringBuilder url = new StringBuilder(baseUrl + "/mkfile/" + mFileSize);

			// key, optional
			if (mVideoId != null) {
				url.append("/key/").append(Util.urlsafeBase64(mVideoId));
			}

			// mime-type, optional
			if ((extra.mimeType != null) && (extra.mimeType.trim().length() != 0)) {
				url.append("/mimeType/").append(Util.urlsafeBase64(extra.mimeType));
			}

			// check extra params
			if (extra.params != null) {
				Set<String> set = extra.params.keySet();
				for (String k : set) {
					if (k.startsWith("x:")) {
						url.append("/").append(k).append("/").append(Util.urlsafeBase64(extra.params.get(k)));
					}
				}
			}
			return url.toString();
		}

		// ret is used only for the failure message. A mkfile status of 614 is treated as success,
		// like an OK status.
		protected boolean notifySuccess(UploadCallRet ret) {
			LogUtils.d("uploader", "qiniu__notifySuccess");
			CallRet mkfileRet = mkfile();
			LogUtils.d("mkfile ret = " + (mkfileRet == null ? null : mkfileRet.toString()));
			// Any status other than OK or 614, or a failed save of the video data, is reported to
			// the share manager as a failure.
			if (mkfileRet != null && (!mkfileRet.isOk() && mkfileRet.getStatusCode() != 614)) {
				mShareManager.onUploadFailed(mVideoId, 0, ret == null ? "" : ret.toString());
			} else {
				Gson gson = new Gson();
				// The mkfile response body is JSON carrying the hash and persistentId that are
				// sent to the server.
				QnResult qiniuResponse = gson.fromJson(mkfileRet.getResponse(), QnResult.class);
				if (notifyServer(mShareFile, qiniuResponse)) {
					if (mBlockRecord != null) {
						// The resume record is dropped only once the server has saved the video, so
						// a failed save can be resumed from the uploaded blocks.
						mBlockRecord.remove();
					}
					return true;
				}
				mShareManager.onUploadFailed(mVideoId, 0, "SHARE_FAILED_UNKNOWN");
			}
			return false;
		}

		// Returns true only when the save API answers HTTP 200. Any exception is logged and leaves
		// the result false.
		protected boolean notifyServer(Video video, QnResult qiniuResponse) {
			boolean isUseGivenThumbnails = false;
			boolean saved = false;
			File videoThumbnailFile = null;
			try {
				String videoPath = mShareFile.getVideoUrl();
				String duration = AndroidUtils.getMediaDuration(videoPath);
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("md5key", mVideoId);
				params.put("hash", qiniuResponse.getHash());
				params.put("key", mVideoId);
				params.put("persistentId", qiniuResponse.getPersistentId());
				params.put("duration", duration);
				params.put("qiniu_swich", String.valueOf(1));

				String apiUrl = Constants.API_HOST + "/v2_video/save_video_data?ysx_api_version=2.0";
				HttpPost httpPost = new HttpPost(apiUrl);

				String thumbnailPath = mShareFile.getVideoIconUrl();
				// When no icon URL is set, a thumbnail is taken from the video file itself.
				if (TextUtils.isEmpty(thumbnailPath)) {
					thumbnailPath = AndroidUtils.getVideoThumbnail(videoPath);
					isUseGivenThumbnails = false;
				}

				// Without any thumbnail only the form parameters are sent; otherwise the file is
				// attached under the field name "cover".
				if (TextUtils.isEmpty(thumbnailPath)) {
					HttpUtils.addParams(RecPlay.context, httpPost, params);
				} else {
					videoThumbnailFile = new File(thumbnailPath);
					HttpUtils.addParams(RecPlay.context, httpPost, params, videoThumbnailFile, "cover");
				}

				HttpResponse httpResponse = HttpUtils.getHttpClient().execute(httpPost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				LogUtils.d("statusCode = " + statusCode);
				saved = statusCode == 200;
				// Consuming the body releases the connection held by the shared HTTP client.
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}

			} catch (UnsupportedEncodingException e) {
				LogUtils.e(LogUtils.getStackTraceString(e));
			} catch (ClientProtocolException e) {
				LogUtils.e(LogUtils.getStackTraceString(e));
			} catch (IOException e) {
				LogUtils.e(LogUtils.getStackTraceString(e));
			} catch (Exception e) {
				LogUtils.e(LogUtils.getStackTraceString(e));
			} finally {
				if (isUseGivenThumbnails && videoThumbnailFile.exists()) {
					videoThumbnailFile.delete();
				}
			}
			return saved;
		}
	};

	/**
	 * Keeps one line per uploaded block, "idx,ctx,length,host", in a file named by the video id
	 * inside youshixiu/._qn_upload_cache on external storage.
	 */
	static class MyFileBlockRecord {
		private static String split = ",";

		private File file;
		private String id;

		public MyFileBlockRecord(String id) {
			this.id = id;
			initDir();
		}

		/**
		 * mkdirs creates only the cache directory. file then points at the per-id file inside it,
		 * which initFile creates on the first serialize.
		 */
		private void initDir() {
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/youshixiu/");
			file = new File(dir, "._qn_upload_cache");// .hidden dir
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(file, id);
		}

		private void initFile() {
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns null when the file is missing or a read fails. Lines that do not parse are
		 * skipped, including the blank first line that serialize writes.
		 */
		public List<Block> load() {
			List<Block> blks = null;
			if (file.exists()) {
				BufferedReader br = null;
				FileReader inputStream = null;
				try {
					blks = new ArrayList<Block>();
					inputStream = new FileReader(file);
					br = new BufferedReader(inputStream);
					String line;
					while ((line = br.readLine()) != null) {
						Block b = fromCsv(line);
						if (b != null) {
							blks.add(b);
						}
						LogUtils.d("File Load", line);
					}
				} catch (Exception e) {
					e.printStackTrace();
					blks = null;
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (Exception e) {
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
						}
					}
				}
			}
			return blks;
		}

		/**
		 * Appends a newline and then the record, so the file starts with an empty line. load drops
		 * it because it has fewer than four fields.
		 */
		public void serialize(Block blk) {
			initFile();
			String blkStr = toCsv(blk);
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(file, true));
				bw.newLine();
				bw.write(blkStr);
				LogUtils.d("File Write", blkStr);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * Deletes only a regular file, so a missing record is a no-op.
		 */
		public void remove() {
			if (file != null) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}

		/**
		 * "3,c,4194304,h" gives Block(3, "c", 4194304, "h"). Fewer than four fields, or an index
		 * or length that does not parse, gives null.
		 */
		private Block fromCsv(String str) {
			String[] s = str.split(split);
			Block b = null;
			if (s.length >= 4) {
				try {
					int idx = Integer.parseInt(s[0]);// idx
					String ctx = s[1];// ctx
					long length = Long.parseLong(s[2]);// block length
					String host = s[3];// host
					b = new Block(idx, ctx, length, host);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return b;
		}

		/**
		 * The inverse of fromCsv. The fields must stay in the order idx, ctx, length, host for
		 * load to read them back.
		 */
		private String toCsv(Block b) {
			return b.getIdx() + split + b.getCtx() + split + b.getLength() + split + b.getHost();
		}
	}

}
