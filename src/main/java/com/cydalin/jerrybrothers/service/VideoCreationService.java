/*
 * Turns the int array of scene codes from the start intent into a queue of ffmpeg commands, runs
 * them one at a time, and then concatenates the resulting chunks into one final video.
 * onStartCommand builds the queue and starts the first command. Each ExecuteHandler.onFinish
 * starts the next one, and once the queue is empty createFinalVideo runs the join through the same
 * handler, now in joining mode. chunkTypes records the chunk order while the commands are built,
 * and the join drains it. A bound client registers a CreationCallback to receive status codes, the
 * output path and errors, and status returns to -10 when a job ends so that a new start can begin.
 */
package com.cydalin.jerrybrothers.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.cydalin.jerrybrothers.media.MediaStorage;
import com.cydalin.jerrybrothers.media.RoomAssets;
import com.cydalin.libffmpeg.FFmpeg;
import com.cydalin.libffmpeg.FFmpegExecuteResponseHandler;
import com.cydalin.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.cydalin.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.IOException;
import java.util.LinkedList;

public class VideoCreationService extends Service {
	
	/**
	 * Receives the values stored in status; onError gets -15 when a start arrives while ffmpeg is
	 * unavailable.
	 */
	public interface CreationCallback {
		void onStatusChanged(boolean failed, int status);
		void onOutputReady(String path);
		void onError(int error);
	}
	
	/**
	 * Callbacks for one ffmpeg run. joining tells a chunk run (false) from the final join
	 * (true), and onFinish chains the next step from it.
	 */
	class ExecuteHandler implements FFmpegExecuteResponseHandler {

		private boolean joining;

		@Override
		public void onFailure(String output) {
			Log.e("FFError", "FFmpegExecuteResponseHandler : onFailure ----> failed to execute command : " +
						output);
			// Only records the failure. onFinish reads the flag and does the cleanup.
			failed = true;
		}

		@Override
		public void onSuccess(String output) {
		}

		@Override
		public void onProgress(String line) {
		}

		@Override
		public void onStart() {
			// -13: final video running, -12: chunk running
			status = joining ? -13 : -12;
			if (listener != null)
				listener.onStatusChanged(failed, status);
			
		}

		public void setJoining(boolean joining) {
			this.joining = joining;
		}

		@Override
		public void onFinish() {
			// Both branches end at status -10, so the service accepts the next job whether this
			// run succeeded or failed.
			if (!failed) {
				if (joining) {
					status = -14;
					if (listener != null)
						listener.onStatusChanged(failed, status);
					// The success path passes false to clearTemp, while the failure branch below
					// passes true.
					fileManager.clearTemp(false);
					
					videoInfo = null;
					commandQueue = null;
					
					status = -10;
					if (listener != null) {
						listener.onStatusChanged(failed, status);
						listener.onOutputReady(fileManager.getFinalVideoPath());
					}
					
					return;
				}
				
				// createNextChunk returns false when the queue is empty or when execute threw, and
				// in either case the join starts.
				if (!createNextChunk()) {
					// all chunks created, now join
					Log.e("FFmpegLog", "video chunks created");
					createFinalVideo();
				}
				
			} else {
				
				status = -14;
				if (listener != null)
					listener.onStatusChanged(failed, status);
				fileManager.clearTemp(true);
				
				videoInfo = null;
				commandQueue = null;
				
				status = -10;
				if (listener != null)
					listener.onStatusChanged(failed, status);
			}
			
		}
		
	}
	
	/**
	 * Walks videoInfo once and builds the chunk commands in order. checkMap makes every non-talk
	 * code produce its commands only on its first occurrence, yet chunkTypes records every
	 * occurrence. A repeated code therefore reuses the same temp file in the join. For example,
	 * {-3, 5, -3} yields two commands but chunkTypes [-3, 5, -3].
	 */
	private LinkedList<String[]> createChunkCommands() {
		chunkTypes = new LinkedList<Integer>();
		SparseBooleanArray checkMap = new SparseBooleanArray();
		//Create a list for storing all chunks commands(list will store all commands categorised in different string arrays)
		LinkedList<String[]> cmdList = new LinkedList<String[]>();
		// Talk recordings and talk videos are numbered from 1 in order of appearance;
		// createFinalVideo's fileIndex also starts at 1, so the nth talk code maps to the nth talk
		// video.
		int talksUsed = 1;
		int transitionType = 0;
		// background of the next transition, set by the -18..-10 entries
		String bckImageFilePath = null;
		String animationPath = null;
		String animationFilePath = null;
		String swooshFilePath = null;
		String recordingFilePath = null;
		String audioFilePath = null;
		String tempVideoFilePath = null;
		String outputFilePath = null;
		for (int i = 0; i < videoInfo.length; i++) {
			switch (videoInfo[i]) {
			// still image with the default sound for one second
			case -9 :
			case -8 :
			case -7 :
			case -6 :
			case -5 :
			case -4 :
			case -3 :
			case -2 :
			case -1 :
			{
				if (!checkMap.get(videoInfo[i])) {
					
					checkMap.put(videoInfo[i], true);
					outputFilePath = fileManager.getTempVideoPath(videoInfo[i], null);
					String imageFilePath = fileManager.getDefaultImagePath(true, videoInfo[i]);
					audioFilePath = fileManager.getDefaultWavPath();
					// Loops the still image and cuts the output at one second with -t 1; amerge
					// combines the default wav's audio with itself.
					cmdList.add(new  String[] {"-loop", "1", "-i", imageFilePath, "-i", audioFilePath, "-c:a", "aac", "-c:v", "libx264", "-filter_complex", "[1:a][1:a]amerge=inputs=2", "-t", "1", "-vf", "fps=25", outputFilePath});
				}
				chunkTypes.add(videoInfo[i]);
				continue;
			} 
			case 20 : 
			case 21 :
			case 39 :
			case 40 :
			case 52 :
			case 53 :
			case 67 :
			case 68 :
			case 82 :
			case 83 :
			case 95 :
			case 96 :
			case 112 :
			case 113 :
			case 126 :
			case 127 :
			case 140 :
			case 141 :
			{
				recordingFilePath = fileManager.getTalkRecordingPath(true, talksUsed);
				Log.e("mdrLog", "createFFmpegCmdList ----> W_TALK talkFilePath : " + recordingFilePath);
				retriever.setDataSource(recordingFilePath);
				// The duration metadata is in milliseconds, so 2500 becomes 2.5 seconds, and it is
				// passed as -t so the looping animation stops when the recording ends.
				double  playTime = (double)Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
				String source = RoomAssets.assetFolders[videoInfo[i]];
				animationFilePath = fileManager.getAnimationPath(source) + "/" + source  +  "%d.jpg";
				tempVideoFilePath = fileManager.getTalkVideoPath(talksUsed);
				// Talk codes are not checked against checkMap, so each occurrence consumes its own
				// recording and writes its own numbered video.
				cmdList.add(new String[] {
					"-framerate","25/2", "-start_number", "1"
					,"-loop", "1",
					"-i", animationFilePath,
					"-i", recordingFilePath,
					"-t", playTime+"",
					"-c:a",
					"aac",
					"-c:v",
					"libx264",
					"-filter_complex",
					"[1:a][1:a]amerge=inputs=2",
					"-vf",
					"fps=25",
					tempVideoFilePath
				});
				talksUsed++;
				chunkTypes.add(videoInfo[i]);
				continue;
			} 
			// only selects the background for the following transition, no chunk
			case -18 :
			case -17 :
			case -16 :
			case -15 :
			case -14 :
			case -13 :
			case -12 :
			case -11 :
			case -10 :
			{
				// Shifts -18..-10 onto -9..-1, so -12 becomes -3 and the transition uses the same
				// default image as the -3 still; the path stays set for every later transition
				// code until another code in this range replaces it.
				transitionType = videoInfo[i] + 9;
				bckImageFilePath = fileManager.getDefaultImagePath(true, transitionType);
				Log.e("TranLog", "transitionBgPath : " + bckImageFilePath + " value : " + videoInfo[i]);
				continue;
			}
			case 26 :
			case 42 :
			case 56 :
			case 70 :
			case 86 :
			case 102 :
			case 118 :
			case 132 :
			case 146 :
			{
				// Queues three commands that must run in this order. The first overlays the png
				// frames on the background for 0.37 s with the split_1 sound. The second renders
				// the jpg frames from number 5 with the split_2 sound. The third concatenates both
				// outputs into the chunk that the join reads.
				if (!checkMap.get(videoInfo[i])) {
					String source = RoomAssets.assetFolders[videoInfo[i]];
					checkMap.put(videoInfo[i], true);
					animationPath = fileManager.getAnimationPath(source);
					animationFilePath = 
								animationPath + "/" + source + "%d.png";
					String secondAnimationFilePath = 
							animationPath + "/" + source + "%d.jpg";
					swooshFilePath = fileManager.getSoundFilePath(videoInfo[i], "split_1");
					String secondSwooshFilePath = fileManager.getSoundFilePath(videoInfo[i], "split_2");
					String swooshVideo = fileManager.getTempVideoPath(videoInfo[i], "split_1");
					String secondSwooshVideo = fileManager.getTempVideoPath(videoInfo[i], "split_2");
					String finalSwooshVideo = fileManager.getTempVideoPath(videoInfo[i], null);
					cmdList.add(new String[]{"-loop", "1", 
					"-i", bckImageFilePath , 
					"-framerate",
					"25/2", "-start_number", "1",  
					"-i", animationFilePath,
					"-i", swooshFilePath,
					"-filter_complex",
					"[0:v][1:v]overlay[out]",
					"-map", "[out]", "-map", "2:0", 
					"-c:v", "libx264", 
					"-c:a", "aac", "-t", "0.37",
					swooshVideo});
					cmdList.add(new String[]{"-framerate",
					"25/2", "-start_number", "5", "-i", secondAnimationFilePath, 
					"-i", secondSwooshFilePath, "-c:v", "libx264", 
					"-c:a", "aac", "-vf", "fps=25", 
					secondSwooshVideo});
					cmdList.add(new String[] {"-i", swooshVideo,
						"-i", secondSwooshVideo,  "-filter_complex", 
						"[0:0] [0:1] [1:0] [1:1] concat=n=2:v=1:a=1 [v] [a]", "-map", "[a]",
						"-map", "[v]", "-c:a", "aac", finalSwooshVideo});
				}
				chunkTypes.add(videoInfo[i]);
				continue;
			}
			
			// Any other code is an animation chunk with its own sound file, and its index also
			// selects the asset folder.
			default :
				if (!checkMap.get(videoInfo[i])) {
					String source = RoomAssets.assetFolders[videoInfo[i]];
					checkMap.put(videoInfo[i], true);
					outputFilePath = fileManager.getTempVideoPath(videoInfo[i], null);
					animationFilePath = fileManager.getAnimationPath(source) + 
							"/" + source + "%d.jpg";
					audioFilePath = fileManager.getSoundFilePath(videoInfo[i], null);
					cmdList.add(new  String[] {"-framerate","25/2", "-start_number", "1", "-i", animationFilePath, "-i", audioFilePath, "-c:a","aac", "-c:v", "libx264", "-vf", "fps=25", outputFilePath});
				}
				chunkTypes.add(videoInfo[i]);
				break;
			}
		}	
		return cmdList;
	}
	
	/**
	 * The command holds 2 * len input slots ("-i", path) followed by 7 fixed slots. With len = 3
	 * it has 13 entries: indices 0–5 are the inputs, 6 is -filter_complex, 7 is the filter, 8–11
	 * are the maps, and 12 is the output.
	 */
	private void createFinalVideo() {
		// Clears any earlier final video before a new one is written to the same path.
		fileManager.deleteFinalVideo();
		int len = chunkTypes.size();
		String[] cmd = new String[7 + 2 * len];
		String filterString = "";
		int filterIndex = 2 * len;
		cmd[filterIndex] = "-filter_complex";
		int index;
		int videoType;
		int fileIndex = 1;
		for (int i = 0; i < len; i++ ) {
			index = 2 * i;
			// poll empties chunkTypes as it goes, so the list is consumed by this join.
			videoType = chunkTypes.poll();
			switch (videoType) {
			case -9:
			case -8:
			case -7:
			case -6:
			case -5:
			case -4:
			case -3:
			case -2:
			case -1:
				cmd[index++] = "-i";
				cmd[index] = fileManager.getTempVideoPath(videoType, null);
				break;
			case 20:
			case 21:
			case 39:
			case 40:
			case 52:
			case 53:
			case 67:
			case 68:
			case 82:
			case 83:
			case 95:
			case 96:
			case 112:
			case 113:
			case 126:
			case 127:
			case 140:
			case 141:
				cmd[index++] = "-i";
				// Advances in the same order as talksUsed did while the commands were built.
				cmd[index] = fileManager.getTalkVideoPath(fileIndex++);
				break;
			case 26:
			case 42:
			case 56:
			case 70:
			case 86:
			case 102:
			case 118:
			case 132:
			case 146:
				cmd[index++] = "-i";
				cmd[index] = fileManager.getTempVideoPath(videoType, null);
				break;
			default :
				cmd[index++] = "-i";
				cmd[index] = fileManager.getTempVideoPath(videoType, null);
				filterString += "[" + i + ":" + 0 +"] " + "[" + i + ":" + 1 + "] ";
				// continue skips the pair appended after the switch, so default chunks list their
				// streams as [i:0] [i:1] while the other groups list [i:1] [i:0].
				continue;
			}
			filterString += "[" + i + ":" + 1 +"] " + "[" + i + ":" + 0 + "] ";
		}
		// For chunkTypes [-3, 5] the filter becomes "[0:1] [0:0] [1:0] [1:1] concat=n=2:v=1:a=1
		// [v] [a]".
		filterString += "concat=n=" + len + ":v=1:a=1 [v] [a]";
		cmd[filterIndex + 1] = filterString;
		cmd[filterIndex + 2] = "-map";
		cmd[filterIndex + 3] = "[a]";
		cmd[filterIndex + 4] = "-map";
		cmd[filterIndex + 5] = "[v]";
		cmd[filterIndex + 6] = fileManager.getFinalVideoPath();
		try {
			// Makes onFinish treat the end of this run as the end of the whole job.
			responseHandler.setJoining(true);
			String commandString = "ffmpeg ";
			for (int i = 0; i < cmd.length; i++) commandString += (cmd[i] + " ");
			Log.e("FFError", "createFinalVideo ----> Going to execute command : " +
					commandString);
			ffmpeg.execute(cmd, responseHandler);
		} catch (FFmpegCommandAlreadyRunningException e) {
			Log.e("FFError", "createFinalVideo ----> " +
					"FFmpegCommandAlreadyRunningException caught : " + e.getMessage());
		}
	}
	
	/**
	 * Takes the head of commandQueue and runs it in chunk mode so that onFinish chains the next
	 * command. It returns true only when a command was started.
	 */
	private boolean createNextChunk() {
		try {
			String[] cmd = commandQueue.poll();
			if (cmd != null) {
				responseHandler.setJoining(false);
				String commandString = "ffmpeg ";
				for (int i = 0; i < cmd.length; i++) commandString += (cmd[i] + " ");
				Log.e("FFError", "createVideoChunks ----> Going to execute command : " +
						commandString);
				ffmpeg.execute(cmd, responseHandler);
				return true;
			}
		} catch (FFmpegCommandAlreadyRunningException e) {
			Log.e("FFmpegLog", "createVideoChunks ----> " + 
					"FFmpegCommandAlreadyRunningException caught : " + e.getMessage());
			return false;
		}
		return false;
	}

	public String getOutputPath() {
		return fileManager.getFinalVideoPath();
	}

	/**
	 * Keeps a single listener and replaces any earlier one; it returns true while a job is in
	 * progress, that is, while status is not -10.
	 */
	public boolean registerListener(CreationCallback listener) {
		this.listener = listener;
		return !(status == -10);
	}
	
	public int getStatus() { return status; }
	public boolean isFailed() { return failed; }
	
	public class LocalBinder extends Binder {
		public VideoCreationService getService() { return VideoCreationService.this; }
	}

	private FFmpeg ffmpeg;
	private MediaMetadataRetriever retriever;
	private int[] videoInfo;
	LinkedList<String[]> commandQueue;
	LinkedList<Integer> chunkTypes;
	private LocalBinder binder = new LocalBinder();
	private MediaStorage fileManager;
	private CreationCallback listener;
	/**
	 * Shared by every run of the job and reset only when a new job starts in onStartCommand.
	 */
	private boolean failed = false;
	/**
	 * One handler serves every run; setJoining is called before each execute to choose what
	 * onFinish does next.
	 */
	private ExecuteHandler responseHandler = new ExecuteHandler();
	// -10: idle
	private int status = -10;
	private int startId;
	/**
	 * Stays false unless InitHandler's onFinish copies true into it, and it is left false when
	 * loadBinary throws.
	 */
	boolean ffmpegAvailable = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		fileManager = new MediaStorage(this);
		retriever  = new MediaMetadataRetriever();
		initFFmpeg();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			retriever.release();
		} catch (IOException e) {
			// nothing left to free
		}
	}

	private void initFFmpeg() {
		ffmpeg = FFmpeg.getInstance(VideoCreationService.this);
		try {
			ffmpeg.loadBinary(new InitHandler(this));
		} catch (FFmpegNotSupportedException e) {
			ffmpegAvailable = false;
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Rejects the start, notifies any listener with -15, and stops only this start request.
		if (!ffmpegAvailable) {
			if (listener != null) listener.onError(-15);
			Log.e("FFError", "onStartCommand ----> ffmpeg is not available");
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		this.startId = startId;
		// A start that arrives while a job is running is ignored; it is not queued.
		if (status == -10 && ffmpeg != null) { // video chunks phasse
			// A new job starts clean; onFinish would otherwise read the last job's failure.
			failed = false;
			videoInfo = intent.getIntArrayExtra("VRInfo");
			commandQueue = createChunkCommands(); 
			// The first command did not start, either because the queue is empty (for example,
			// when videoInfo holds only -18..-10 codes) or because execute threw. Failure is
			// reported and the job is reset just like the failure path in onFinish.
			if (!createNextChunk()) {
				failed = true;
				status = -14;
				if (listener != null) listener.onStatusChanged(failed, status);
				fileManager.clearTemp(true);
				videoInfo = null;
				commandQueue = null;
				
				status = -10;
				if (listener != null) listener.onStatusChanged(failed, status);
				Log.e("FFError","CopyAssetsTask : onPostExecute ----> failed at first video chunk");
			}
		}
		return START_NOT_STICKY;
	}
}
