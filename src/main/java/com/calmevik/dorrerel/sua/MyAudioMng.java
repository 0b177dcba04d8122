/*
 * Keeps Android audio state for a call in static fields and switches it between in-call, speaker,
 * ringtone and normal setups. InitAudioModes must run first, because most methods use m_am and
 * m_Ctx without a null check. setAudioMode and setSpeakerOn choose a mode and route from
 * audioConfig, and resetAudioMode undoes them: it clears forced routing, mode, focus and SCO, and
 * unregisters any pending SCO receiver. Both in-call and speaker setups end by reapplying record
 * and play parameters through Constants.m_pjSipHelper. Other helpers report device build strings,
 * the CPU core count, the CPU maximum frequency, sample rates and the recording source.
 */
package com.calmevik.dorrerel.sua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.dorrerel.contants.Constants;
import com.dorrerel.entity.AudioConfig;
import com.dorrerel.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class MyAudioMng
{
    protected static final String TAG = "MyAudioMng";
    
	/**
	 * Null until InitAudioModes runs; setMode, the focus calls and the SCO calls dereference it
	 * directly.
	 */
	public static AudioManager m_am = null;
    /**
     * Application context used to register and unregister the SCO state receiver.
     */
    public static Context m_Ctx     = null;
	/**
	 * Non-null only while a receiver waits for SCO to connect; it is cleared on connect or reset
	 * so that it is never unregistered twice.
	 */
	public static BroadcastReceiver m_BroadcastReceiver = null;
	/**
	 * Supplies the stream types, modes, routes and sample rates that every mode switch reads.
	 */
	public static AudioConfig audioConfig=new AudioConfig();
	
	public static final boolean use8kinnerSampleRate=true;

    public static boolean IsAiliaoModel=false;
    public static boolean test_openFec = true;
    public static int	 test_pkgnum = 2;
    public static int	 test_g729pkgnum = 2;

	static MediaRecorder.OnErrorListener recordlister=new MediaRecorder.OnErrorListener() {
		
		@Override
		public final void onError(MediaRecorder mr, int what, int extra) {
			AppLogs.printLog("VHua", "what="+what+"extra="+extra);			
		}
	};

	static MediaRecorder.OnInfoListener infolister=new MediaRecorder.OnInfoListener() {
		
		@Override
		public final void onInfo(MediaRecorder mr, int what, int extra) {
			AppLogs.printLog("VHua", "what="+what+"extra="+extra);		
			
		}
	};
	
	/**
	 * Only logs focus changes, and the same instance is passed to abandonAudioFocus so that the
	 * system can match it to the earlier requests.
	 */
	private static android.media.AudioManager.OnAudioFocusChangeListener
	audioFocusChangeListener=new android.media.AudioManager.OnAudioFocusChangeListener()
	{

		@Override
		public final void onAudioFocusChange(int focusChange) {
			switch( focusChange){
	        case AudioManager.AUDIOFOCUS_GAIN:
	            Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
	            break;
	        case AudioManager.AUDIOFOCUS_LOSS:
	            Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
	            break;
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	            Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
	            break;
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	            Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
	            break;                                  
	        default:
	            Log.i(TAG, "onAudioFocusChange: " +focusChange);
	            break;
	    }
		}
	};

	/**
	 * Builds "MANUFACTURER-p:PRODUCT-m:MODEL" with dashes removed, using BOARD when PRODUCT or
	 * MODEL is null or empty; for example, "Acme", "ab-1" and "X-2" give "Acme-p:ab1-m:X2".
	 */
	public static StringBuilder GetSystemInfo () {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MANUFACTURER);
        String s = Build.PRODUCT;
        if(null == s || "".equals(s)) s=Build.BOARD;

        sb.append("-p:").append(s.replace("-",""));
        s = Build.MODEL;
        if(null == s || "".equals(s)) s =Build.BOARD;
        sb.append("-m:").append(s.replace("-",""));
        s= Build.DISPLAY;
        if(null == s || "".equals(s)) s = Build.ID;
        return sb;
	}

	/**
	 * The pattern accepts exactly one digit, so entries such as cpufreq or cpuidle are not
	 * counted.
	 */
	public final static int getNumCores()
	{
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a single digit number
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }     

	    }

	    // If listFiles returns null, the length access throws, and the catch falls back to the
	    // runtime count.
	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        //Fall back to the processor count reported by the runtime
	        return Runtime.getRuntime().availableProcessors();
	    }
	}
	

	/**
	 * Times InitAudioModes and logs the elapsed milliseconds.
	 */
	public static void Init(Context ctx)
	{
		long  strart = System.currentTimeMillis();
		InitAudioModes(ctx);
		long  end = System.currentTimeMillis();
		
		AppLogs.printLog("VHua", "==<<TIME COST REPORT>>== InitAudioModes cost "+(end-strart)+" ms");
	}

	public static void InitAudioModes(Context ctx)
	    {
		m_Ctx=ctx.getApplicationContext();
	    // The AudioManager is fetched only once, and later calls keep the first instance.
	    if (m_am == null)
	        m_am = (AudioManager) ctx.getSystemService(ctx.AUDIO_SERVICE);
	}
    
    /**
     * Runs cat on cpu0's cpuinfo_max_freq, which the kernel reports in kHz, gathers the output in
     * 24-byte reads and parses the trimmed text.
     */
    private static int getMaxCpuFreq() throws IOException
	{
	    String result = "";
	    ProcessBuilder cmd;
	    try{
	        String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
	        cmd = new ProcessBuilder(args);

	        Process process = cmd.start();
	        InputStream in = process.getInputStream();
	        byte[] re = new byte[24];
	        while(in.read(re) != -1){
	            result = result + new String(re);
	        }
	        in.close();
	    } catch(IOException ex){
	        ex.printStackTrace();
	        result = "N/A";
	    }
	    // Stays 0 when the process fails to start or prints nothing.
	    int ret = 0;
	    if(!result.equals("") && !result.equals("N/A")){
	        ret = ConstellationUtils.safeParseInt(result.trim());
	    }
	    AppLogs.printLog("VHua", "max cpu freq: " + ret);
	    return ret;
	}
    
    /**
     * MODE_IN_CALL gets a full call setup; MODE_RINGTONE goes through the device check in
     * setIntoRingtoneMode; any other value is applied as given.
     */
    public static void setAudioMode(int AudoManagerMode)
	{
		AppLogs.printLog("VHua", "setAudioMode: " + AudoManagerMode);
		if (AudoManagerMode == AudioManager.MODE_IN_CALL) {
			// Focus is requested separately for the speaker stream and the inside stream; the
			// result is only logged, so the switch continues even if focus is denied.
			int audioFocusRet = m_am.requestAudioFocus(audioFocusChangeListener,
	                audioConfig.getSpeakAudioPlayStreamType(), AudioManager.AUDIOFOCUS_GAIN);
	        if (audioFocusRet == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	            Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_GRANTED");
	        } else{
	            Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_FAILED");
	        }
	        audioFocusRet = m_am.requestAudioFocus( audioFocusChangeListener,
	        		audioConfig.getInsideAudioPlayStreamType(), AudioManager.AUDIOFOCUS_GAIN);
	        if (audioFocusRet == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	            Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_GRANTED");
	        } else{
	            Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_FAILED");
	        }
	        // The mode and route are set before the volumes are raised.
	        setIntoInCallMode();
	        // Each stream is set to its own maximum, and flags 0 means no volume UI is shown.
	        m_am.setStreamVolume(audioConfig.getSpeakAudioPlayStreamType(), 
	        		m_am.getStreamMaxVolume(audioConfig.getSpeakAudioPlayStreamType()), 0 /*flags*/);
	        
	        m_am.setStreamVolume(audioConfig.getInsideAudioPlayStreamType(), 
	        		m_am.getStreamMaxVolume(audioConfig.getInsideAudioPlayStreamType()), 0 /*flags*/);

		} else if(AudoManagerMode==AudioManager.MODE_RINGTONE){
			setIntoRingtoneMode();
		}else{
			setMode(AudoManagerMode);
		}
	}
    
    /**
     * Always returns true.
     */
    public static boolean CheckCanConvertAudioStream(){
        return true;
    }
	//AudioSystem::FORCE_NONE, AudioSystem:FORCE_BT_SCO，FORCE_SPEAKER,FORCE_HEADPHONES
    public static boolean setForceUseWrapper(int forWhat, int route){
        boolean res = true;
        Class audioSystem = null;
        
        try {
            audioSystem = Class.forName("android.media.AudioSystem");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            res = false;
            return res;
        }
        Method setForceUse = null;
        try {
            setForceUse = audioSystem.getMethod("setForceUse", new Class[]{int.class, int.class});
        } catch (SecurityException e) {
            e.printStackTrace();
            res = false;
            return res;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            res = false;
            return res;
        }
        
        try {
            setForceUse.invoke(null, forWhat, route);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            res = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            res = false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }
	
	public static void startBlueToothScoSurpport(){
		// The SCO receiver setup runs only when the parsed SDK level is below 21.
		if(ConstellationUtils.safeParseInt(Build.VERSION.SDK)<21){
			 m_BroadcastReceiver= new BroadcastReceiver() {
				@Override public final void onReceive(Context context, Intent intent) {
					final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
					AppLogs.printLog("VHua", "Audio SCO state: " + state);
					// On connect, the receiver unregisters itself and clears the field so that
					// resetAudioMode will not unregister it again; only then does it turn SCO on
					// and force the SCO route.
					if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
			        	m_Ctx.unregisterReceiver(this);
			            m_BroadcastReceiver = null;
			    		m_am.setBluetoothScoOn(true);	
			    		MyAudioMng.setForceUseWrapper(0 /*FORCE_NONE*/, 4 /*FORCE_BT_SCO*/);
			    		AppLogs.printLog("VHua", "setForceUseWrapper for bluetooth");
			        }
				}
	        };
	        // The receiver is registered before startBluetoothSco so that the connect broadcast
	        // cannot arrive unobserved.
	        m_Ctx.registerReceiver(m_BroadcastReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
			m_am.startBluetoothSco();
		}
	}

	/**
	 * Route 0 turns the speakerphone off, and any other route clears forced routing. The method
	 * then starts SCO support and reapplies the record and play parameters; it always returns
	 * true.
	 */
	public static boolean setIntoInCallMode()
	{
		// @ret true if the switch has been completed; false otherwise.
		setMode(audioConfig.getInsideAudioModeConfType());
		if(audioConfig.getInsideAudioRoute()==0){
			m_am.setSpeakerphoneOn(false);
		}else{
			setForceUseWrapper(0,   /*FORCE_NONE*/	0);/*FORCE_NONE*/
		}

		startBlueToothScoSurpport();
		Constants.m_pjSipHelper.setRecordParam();
        Constants.m_pjSipHelper.setPlayParam();
		AppLogs.printLog("VHua", "setIntoInCallMode mode="+audioConfig.getInsideAudioModeConfType()
											+", route="+audioConfig.getInsideAudioRoute());
		return true;
	}

	/**
	 * Mirror of setIntoInCallMode for the speaker: route 0 turns the speakerphone on, and any
	 * other route forces the speaker (1). It skips SCO and always returns true.
	 */
	public static boolean setIntoSpeakMode()
	{
		setMode(audioConfig.getSpeakAudioModeConfType()); // MODE_NORMAL, MODE_IN_CALL, MODE_IN_COMMUNICATION
		if(audioConfig.getSpeakAudioRoute()==0){
			m_am.setSpeakerphoneOn(true);
		}else{
			setForceUseWrapper(0,   /*FORCE_NONE*/	1);/*FORCE_SPEAKER*/
		}
		Constants.m_pjSipHelper.setRecordParam();
        Constants.m_pjSipHelper.setPlayParam();
		return true;
	}
	

	public static void setMode(int mode_)
	{
		// Writes the mode only when it differs from the current mode, so repeated calls cost
		// nothing.
		if(m_am.getMode()!=mode_){
			m_am.setMode(mode_);
		}
	}
	public static void setIntoRingtoneMode()
	{	
		// One device model, matched case-insensitively, never enters ringtone mode.
		if(!Build.MODEL.equalsIgnoreCase("MI 2")){
			setMode(AudioManager.MODE_RINGTONE);
		}
	}
	
	public static boolean setSpeakerOn(boolean SpeakOn)
	{
		// The flag is recorded before switching, so it reflects the request even while the switch
		// is still running.
		Pjsua.speakerOnFlag = SpeakOn;
		AppLogs.printLog("VHua", "setSpeakerOn called with SpeakOn = " + (SpeakOn?"ON":"OFF"));
		if (SpeakOn) 
		{
			setIntoSpeakMode();
		} else  
		{
			setIntoInCallMode();
		}	
		return true;
	}

	/**
	 * Clears forced routing for inside route 1 or a non-zero speak route. Only the mode change checks m_am for null; the focus
	 * and SCO calls after it still use m_am.
	 */
	public static void resetAudioMode()
	{
		// The speaker flag is cleared first, matching the normal mode set below.
		Pjsua.speakerOnFlag = false;
		
		if(audioConfig.getInsideAudioRoute()==1 || audioConfig.getSpeakAudioRoute()!=0){
			setForceUseWrapper(0,   /*FORCE_NONE*/	0);/*FORCE_NONE*/
		}
		if (m_am != null){
			AppLogs.printLog("VHua", "Reset audio mode to normal!");
			setMode(AudioManager.MODE_NORMAL);
		}
		m_am.abandonAudioFocus(audioFocusChangeListener);
		m_am.setBluetoothScoOn(false);
		m_am.stopBluetoothSco();

		// Still non-null only if SCO never connected after the receiver was registered.
		if(m_BroadcastReceiver!=null){
			m_Ctx.unregisterReceiver(m_BroadcastReceiver);
			m_BroadcastReceiver = null;
		}
	}

	public static void setSoundParam()
	{

	}
    
    public static int getRecordSample()
	{
		// Returned as stored in audioConfig, with no conversion.
		return audioConfig.audioRecordSampleRate;
	}

	public static int getPlaySample()
	{
		return audioConfig.audioPlaySampleRate;
	}
	public static int getRecordSource()
	{
		// Keeps the capture source consistent with the inside mode; for example, inside mode 2
		// gives 0.
		if (audioConfig.getInsideAudioModeConfType()==3/*MODE_IN_COMMUNICATION*/)
			return 7 ;/*VOICE_COMMUNICATION*/
		else
			return 0;/*DEFAULT*/
	}
}
