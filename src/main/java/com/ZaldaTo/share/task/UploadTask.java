/*
 * Uploads one local video file in fixed-size blocks, each sent as a series of chunk POSTs, and
 * reports progress, pause, failure and completion to the ShareManager. startUpload queues the
 * indices of blocks not already recorded as uploaded, and runTask then drains that queue on the
 * calling thread. For each block, uploadNextBlock seeks the shared file stream and reads the
 * block, uploadChunk splits it into an opening mkblk request and follow-up chunks, and upload
 * sends each one with retries. Results flow through the CallBack, by default SimpleCallback, which
 * records finished blocks in mExistsBlocks and turns byte counts into percentages. Subclasses
 * supply URLs, headers, body, CRC check and resume data through the protected hooks, whose
 * defaults here return empty, null or accept-all values.
 */
package com.ZaldaTo.share.task;

import android.text.TextUtils;

import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.share.ShareManager;
import com.qiniu.conf.Conf;
import com.qiniu.resumableio.SliceUploadTask.Block;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.ChunkUploadCallRet;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.Crc32;
import com.qiniu.utils.InputStreamAt;
import com.qiniu.utils.InputStreamAt.Input;
import com.qiniu.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class UploadTask extends BaseUploadTask {
	/**
	 * Set by cancel. runTask checks it before each block, uploadChunk before each chunk and upload
	 * before each request, so a cancel takes effect at the next of those points.
	 */
	private boolean mCancel;
	protected volatile HttpPost post;
	/**
	 * Bytes counted as sent so far, including blocks found already uploaded; it changes only
	 * through addUpLength under lock.
	 */
	private volatile long uploadLength = 0;
	/**
	 * Indices of blocks still to send, filled in ascending order by initBlocks and taken one at a
	 * time by uploadNextBlock.
	 */
	private Queue<Integer> mUploadBlockQueue = new LinkedBlockingQueue<Integer>();
	/**
	 * Keeps the seek-then-read pair on the shared file stream together so the offset cannot move
	 * between the two calls; it also guards uploadLength.
	 */
	private Object lock = new Object();
	/**
	 * Per-block byte counts that upBlock takes back from progress when a block fails;
	 * addContentLength only updates keys already present, and onBlockSuccess removes them.
	 */
	private final HashMap<Integer, Long> mUploadingBlocks = new HashMap<Integer, Long>();
	/**
	 * Holds blocks returned by getFromUploadedBlocks or reported through onBlockSuccess; runTask
	 * compares its size with getTotalBlkCount to decide on success.
	 */
	protected final List<Block> mExistsBlocks = new ArrayList<Block>();
	private CallBack callback = new SimpleCallback();
	/**
	 * 4194304 bytes is 4 MiB. Every block except the last has this length, and block i starts at
	 * byte mBlockSize * i.
	 */
	protected int mBlockSize = 4194304;
	protected int mChunkSize = Conf.CHUNK_SIZE;
	private static HttpClient sHttpClient = null;
	/**
	 * Running chunk counter passed to buildHttpEntity. initBlocks seeds it with the first queued
	 * block index, and uploadChunk increments it after each successful chunk across all blocks.
	 */
	private int chunkIndex = 0;
	/**
	 * Opened once and shared by all blocks. It stays null when the file is missing and is closed
	 * and cleared by SimpleCallback.onSuccess.
	 */
	private InputStreamAt orginIsa;
	protected long mFileSize;
	
	private final static int STHREADEXECUTORNUM = 5;
	private final static boolean IS_SINGLE_THREAD = true;// 是否单线程上传
	
	protected UploadTask(ShareManager shareManager, Video uploadingFile) {
		super(shareManager, uploadingFile);
		try {
			orginIsa = InputStreamAt.fromFile(new File(mShareFile.getVideoUrl()));
			mFileSize = orginIsa.length();
		} catch (FileNotFoundException e) {
			// A missing file leaves orginIsa null, which startUpload reports as code -2.
			mFileSize = 0;
		}
	}
	
	/**
	 * Replacing SimpleCallback also moves block tracking away from mExistsBlocks, which runTask's
	 * final success check depends on.
	 */
	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
	
	/**
	 * 停止上传，相当于取消上传
	 */
	@Override
	public synchronized void stopUpload() {
		cancel();
	}
	
	/**
	 * 启动上传流程
	 */
	@Override
	public void startUpload() {
		if (orginIsa == null) {
			mShareManager.onUploadFailed(mShareFile.getVideoId(), -2, "orginIsa is null");
			return;
		}
		
		try {
			// initBlocks runs the whole upload, so this returns only after success, failure or a
			// cancel.
			initBlocks();
		} catch (IOException e) {
			mShareManager.onUploadFailed(mShareFile.getVideoId(), -1, "IO 异常");
		}
	}
	
	/**
	 * 停止上传，相当于取消上传
	 */
	public void cancel() {
		mCancel = true;
	}
	
	public boolean isCancelled() {
		return mCancel;
	}
	
	
	/**
	 * Sends one queued block per pass. A failed result, an IOException or a cancel ends the loop,
	 * and the first two go to onFailure.
	 */
	public void runTask() {
		CallRet ret;
		while (true) {
			if (!isCancelled()) {
				try {
					// A null result means the queue is empty, and the loop ends normally.
					ret = uploadNextBlock();
					
					// 是否分片上传完成
					if (ret == null) {
						break;
					} else if (!ret.isOk()) {
						LogUtils.d("uploadBlock ret = " + ret.toString());
						callback.onFailure(ret);
						break;
					}
					LogUtils.d("uploadBlock ret = " + (ret == null?null:ret.toString()));
				} catch (IOException ioe) {
					LogUtils.w(LogUtils.getStackTraceString(ioe));
					// Status -1 while cancelled makes SimpleCallback.onFailure report a pause
					// instead of a failure.
					callback.onFailure(new ChunkUploadCallRet(isCancelled() ? -1 : 0, ioe));
					break;
				}
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}else {
				//暂停
				mShareManager.onUploadPaused(mShareFile.getVideoId());
				break;
			}
		}
		
		// After a failure or a pause, fewer blocks are recorded than expected, so success is not
		// reported here.
		if (mExistsBlocks.size() == getTotalBlkCount() && getTotalBlkCount() > 0) {
			callback.onSuccess(null);
		}
				
	}
	
	
	/**
	 * Resume hook: returning a Block for an index skips sending it. The default null sends every
	 * block.
	 */
	protected Block getFromUploadedBlocks(int index) {
		return null;
	}
	
	
	private void initBlocks() throws IOException {	
		int count = getTotalBlkCount();
		
		for (int i = 0; i < count; i++) {
			// The last block is shorter. For a 10485760-byte file, count is 3, and block 2 has
			// 10485760 - 8388608 = 2097152 bytes.
			int length = (int) Math.min(mBlockSize, mFileSize - (long) mBlockSize * i);
			Block existsBlock = getFromUploadedBlocks(i);
			if (existsBlock != null) {
				synchronized (lock) {
					mExistsBlocks.add(existsBlock);
				}
				addUpLength(length);
			} else {
				mUploadBlockQueue.offer(i);
			}
		}
		
		int needUploadBlockCounts = count - mExistsBlocks.size();
		LogUtils.i("UploadBlockQueue = "+mUploadBlockQueue+", needUploadBlockCounts = "+needUploadBlockCounts);
		// Reports success without any request when every block is already recorded, or when the
		// file is empty and count is 0.
		if (needUploadBlockCounts == 0 || mExistsBlocks.size() == count) {
			callback.onSuccess(null);
			return;
		}
		
		if (IS_SINGLE_THREAD) {
			// peek is non-null here because at least one block was queued.
			chunkIndex = mUploadBlockQueue.peek();
			int maxThreads = 1;
			LogUtils.i("QN maxThreads = "+maxThreads);
			
			runTask();
		}
		
		return;
	}
	
	private CallRet uploadNextBlock() throws IOException {
		CallRet ret = null;
		
		if (orginIsa != null) {
			Integer blkIndex = mUploadBlockQueue.poll();
			if(blkIndex != null) {
				int length = (int) Math.min(mBlockSize,
						mFileSize - (long) mBlockSize * blkIndex);

				Input data;
				synchronized (lock) {
					// Seeking to the block start makes each block independent of where the
					// previous read stopped.
					orginIsa.setOffset((long) mBlockSize * blkIndex);
					data = orginIsa.readNext(length);
				}
				ret = uploadBlock(data, blkIndex, length);
			}
		}
		
		return ret;
	}
	
	private CallRet uploadBlock(Input data, int blkIndex, int length) throws IOException {
		ChunkUploadCallRet ret = upBlock(blkIndex, length, data, Conf.CHUNK_TRY_TIMES);
		if (ret.isOk()) {
			// Only a fully sent block yields a Block with the server's context and host, and
			// onBlockSuccess stores it.
			Block newBlk = new Block(blkIndex, ret.getCtx(), length, ret.getHost());
			callback.onBlockSuccess(newBlk);
		}
		
		return ret;
	}
	
	private ChunkUploadCallRet upBlock(int blkIndex, int len, Input data, int time) throws IOException {
		ChunkUploadCallRet ret = uploadChunk(blkIndex, data, len);
		if (!ret.isOk()) {
			// Progress already counted for this block's chunks is taken back, so a restart does
			// not count those bytes twice.
			if (mUploadingBlocks.containsKey(blkIndex)) {
				addUpLength(-mUploadingBlocks.get(blkIndex));
			}
			// Only status 701 restarts the whole block, read again from its start, at most
			// Conf.CHUNK_TRY_TIMES more times. Other failures go straight back to the caller.
			if (ret.getStatusCode() == 701 && time > 0) {
				synchronized (lock) {
					// The earlier Input has been consumed by the failed attempt, so the block is
					// read again from its start.
					orginIsa.setOffset((long) mBlockSize * blkIndex);
					data = orginIsa.readNext(len);
				}
				ret = upBlock(blkIndex, len, data, time - 1);
			}
		}
		return ret;
	}
	
	/**
	 * A negative len rolls progress back. The callback runs outside the lock and receives the
	 * updated total.
	 */
	private void addUpLength(long len) {
		synchronized (lock) {
			uploadLength += len;
		}
		callback.onProcess(uploadLength, mFileSize);
	}
	
	private void addContentLength(int index, int len) {
		// Only blocks already tracked get a per-block tally, but overall progress always grows by
		// len.
		if (mUploadingBlocks.containsKey(index)) {
			long cc = mUploadingBlocks.get(index);
			mUploadingBlocks.put(index, cc + len);
		}
		addUpLength(len);
	}
	
	
	ChunkUploadCallRet uploadChunk(int blkIndex, Input blkData, int length) throws IOException {
		int i = 0, count;
		int flen = Math.min(length, mChunkSize);
		String url = getMkblkUrl(length);
		ChunkUploadCallRet ret = null;
		// The first chunk goes to the mkblk URL only when getMkblkUrl returns one. With the
		// default empty URL, i stays 0 and every chunk goes through the loop.
		if (!TextUtils.isEmpty(url)) {
			i = flen;
			ret = uploadMkblk(url, length, blkData.readNext(flen));
			if (!ret.isOk()) {
				return ret;	
			}
			this.addContentLength(blkIndex, flen);
			chunkIndex++;
		}

		if (length > i) {
			// Ceiling division of the remaining bytes. If mChunkSize were 1048576, a 2097152-byte
			// block after a 1048576-byte mkblk chunk gives (1048576 + 1048575) / 1048576 = 1 more
			// chunk.
			count = (length - i + mChunkSize - 1) / mChunkSize;

			for (int j = 0; j < count; j++) {
				if (isCancelled()) {
					ret = new ChunkUploadCallRet(-1, "", Conf.PROCESS_MSG);
					break;
				}
				// flen now holds chunk j's offset within the block. It only sizes the final
				// shorter chunk, because blkData is read sequentially.
				flen = mChunkSize * j + i;
				int tempSize = Math.min(length - flen, mChunkSize);
				// The previous result is passed so getBlkUrl can build the next URL from it.
				ret = uploadChunk(chunkIndex, ret, blkData.readNext(tempSize));
				if (!ret.isOk()) {						
					break;
				} else {
					chunkIndex++;
					this.addContentLength(blkIndex, tempSize);
				}
			}
		}
		return ret;
		
	}

		
	private ChunkUploadCallRet uploadMkblk(String url, long blkLength, byte[] chunkData) {
		return uploadMkblk(url, blkLength, chunkData, Conf.CHUNK_TRY_TIMES);
	}
	
	private ChunkUploadCallRet uploadMkblk(String url, long blkLength, byte[] chunkData, int time) {
		// Chunk index -1 marks the mkblk request for buildHttpEntity.
		return upload(-1, url, chunkData, time);
	}
	
	
	private ChunkUploadCallRet uploadChunk(int chunkIndex, ChunkUploadCallRet ret, byte[] chunkData) {
		String url = getBlkUrl(ret);
		return upload(chunkIndex, url, chunkData, Conf.CHUNK_TRY_TIMES);
	}
	
	protected ChunkUploadCallRet upload(int chunkIndex, String url, byte[] chunkData, int time) {
		ChunkUploadCallRet ret = null;
		
		try {
			if (isCancelled()) {
	            time = time - Conf.CHUNK_TRY_TIMES * 2;
				ret = new ChunkUploadCallRet(-1, "", Conf.PROCESS_MSG);
				return ret;
			}
			
			//检查网络环境
			if(!mShareManager.checkNetwork(mShareFile.getVideoId())) {
				// SimpleCallback.onFailure passes -4 on unchanged, while most other codes become
				// -1.
				ret = new ChunkUploadCallRet(-4, "", "SHARE_NETWORK_NOT_ALLOW_UPLOAD");
				return ret;
			}
			
			post = Util.newPost(url);
			setHeaders(post);
			post.setEntity(buildHttpEntity(chunkIndex, chunkData));
			
			HttpResponse response = buildHttpClient().execute(post);
			ret = new ChunkUploadCallRet(Util.handleResult(response));
			// The retry budget travels with each recursive call into checkAndRetryUpload.
			ret = checkAndRetryUpload(chunkIndex, url, chunkData, time, ret);
			
		} catch (Exception e) {
			// Any exception becomes a result instead of propagating, so runTask sees it as an
			// ordinary failed ret.
			ret = new ChunkUploadCallRet(isCancelled() ? -1 : 0, e);
            LogUtils.e(LogUtils.getStackTraceString(e));
		}
		return ret;
	}
	
	private static HttpClient buildHttpClient() {
		// Built on the first call and kept static, so every UploadTask shares one pooled client:
		// 20 connections in total, 3 per route, HTTP/1.1, http on 80 and https on 443, with
		// timeouts from Conf.
		if (sHttpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(httpParams, 20);
			ConnPerRoute connPerRoute = new ConnPerRouteBean(3);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					connPerRoute);
			
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);
			
			HttpClient httpClient = new DefaultHttpClient(cm, httpParams);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, Conf.SO_TIMEOUT);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					Conf.CONNECTION_TIMEOUT);
			sHttpClient = httpClient;
		}
		
		return sHttpClient;
	}
	
	protected void setHeaders(HttpPost post) {
		Map<String, String> headers = getHeader();
		// A null or empty header map leaves the request unchanged.
		if (headers == null || headers.isEmpty()) {
			return;
		}
		for (String k : headers.keySet()) {
			post.setHeader(k, headers.get(k));
		}
	}
	
	protected Map<String, String> getHeader() {
		return null;
	}
	
	protected HttpEntity buildHttpEntity(int chunkIndex, byte[] chunkData) throws IOException {
		return new ByteArrayEntity(chunkData);
	}
	
	private ChunkUploadCallRet checkAndRetryUpload(int index, String url, byte[] chunkData, int time, ChunkUploadCallRet ret) throws IOException {
		
		if (!ret.isOk()) {
			// Each retry calls upload with one try fewer, so one chunk is sent at most time + 1
			// times. Failures are retried only for codes that needPutRetry accepts.
			if (time > 0 && needPutRetry(ret)) {
				ret = upload(index, url, chunkData, time - 1);
			}
		} else {
			long crc32 = Crc32.calc(chunkData);
			// The default validateCrc32 accepts every reply, so a subclass must override it for
			// the CRC32 check to cause a retry.
			if (!validateCrc32(ret, crc32)) {
				if (time > 0) {
					ret = upload(index, url, chunkData, time - 1);
				} else {
					ret = new ChunkUploadCallRet(0, "", "local's crc32 do not match.");
				}
			}
		}
		
		return ret;
	}
	
	protected boolean validateCrc32(ChunkUploadCallRet ret, long crc32) {
		return true;
	}
	
	private boolean needPutRetry(ChunkUploadCallRet ret) {
		// Any 5xx status qualifies, since for example 503 / 100 is 5.
		return ret.getStatusCode() == 406 || ret.getStatusCode() == 996 || ret.getStatusCode() / 100 == 5;
	}
	
	protected String getBlkUrl(ChunkUploadCallRet ret) {
		return "";
	}
		
	protected String getMkblkUrl(long blkLength) {
		return "";
	}
	
	protected int getTotalBlkCount() {
		// Ceiling division: a 10485760-byte file gives 14680063 / 4194304 = 3 blocks.
		return (int) ((mFileSize + mBlockSize - 1) / mBlockSize);
	}
	
	protected void notifySuccess(UploadCallRet ret) {
		
	}
	
	class SimpleCallback extends CallBack {
		
		@Override
		public void onProcess(long current, long total) {
			if (!isCancelled()) {
				// Converts bytes to a percentage, for example 2097152 of 10485760 gives 20.0.
				// Updates are dropped once cancelled.
				mShareManager.onUploadProgress(mShareFile.getVideoId(), current * 100.0f / total);
			}
		}
		
		@Override
		public void onSuccess(UploadCallRet ret) {
			//关闭文件
			if (orginIsa != null) {
				// Closing and clearing the stream releases the file as soon as the upload is
				// complete.
				orginIsa.close();
				orginIsa = null;
			}
			notifySuccess(ret);
			mShareManager.onUploadCompleted(mShareFile.getVideoId());
		}
		
		@Override
		public void onBlockSuccess(Block blk) {
			super.onBlockSuccess(blk);
			// This record is what lets runTask's final count reach getTotalBlkCount.
			mExistsBlocks.add(blk);
			Integer index = blk.getIdx();
			LogUtils.d("onBlockSuccess blk = "+index);
			if (mUploadingBlocks.containsKey(index)) {
				mUploadingBlocks.remove(index);
			}
		}
		
		@Override
		public void onFailure(CallRet ret) {
			String videoId = mShareFile.getVideoId();
			// Outside a cancel, -4 is reported as is and other codes as -1, and then the task
			// cancels itself. Once cancelled, -1 means a pause.
			if (!isCancelled()) {			
				if(ret.getStatusCode() == -4) {
					mShareManager.onUploadFailed(videoId, ret.getStatusCode(), ret== null? "" : ret.toString());				
				} else {
					mShareManager.onUploadFailed(videoId, -1, ret== null? "" : ret.toString());	
				}
		
				cancel();
			} else if (-1 == ret.getStatusCode()) {
				//暂停
				mShareManager.onUploadPaused(videoId);
			} else {
				mShareManager.onUploadFailed(videoId, -1, ret== null? "" : ret.toString());
			}
		}
	}
}
