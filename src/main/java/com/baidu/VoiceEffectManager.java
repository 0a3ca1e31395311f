/*
 * Keeps the list of voice effects and applies the chosen one to a recorded WAV file with
 * SoundTouch. The list starts with two built-in entries, mute and original. A background thread
 * replaces it with a copy read from a private file, and another replaces it with the server list.
 * The server list is saved back to that file with the built-ins in front. Reads, writes and list
 * replacement share the lock on the class object, and each replacement reapplies the selected id
 * so the checked flag carries over to the new items.
 */
package com.baidu;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;

import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input_heisha.R;
import com.google.gson.JsonParseException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.surina.soundtouch.SoundTouch;

public class VoiceEffectManager {

    /**
     * Volatile because background tasks replace the whole list while other threads read it.
     */
    private volatile List<ArItem> soundList;
    private SoundTouch soundTouch;
    private String inputPath = new File(PathManager.getInstance()
            .getPrivateExternalFilesPath("/arraw"), "voice.wav").getAbsolutePath();
    private String outputPath = new File(PathManager.getInstance().getPrivateExternalFilesPath("/arraw"),
            "magic_voice.wav").getAbsolutePath();
    /**
     * -3 matches neither built-in id, so nothing is checked until another id is set.
     */
    private int selectedId = -3;

    public VoiceEffectManager() {
        initSounds();
        soundTouch = new SoundTouch();
    }

    public void fetchSoundList() {
        NetworkStateReceiver.requestNetworkState(new StateCallback() {
            @Override public void onOpen() {
                CloudApi.getWordCategories2().subscribeOn(ThreadPools.getPoolExecutor())
                        .subscribe(new Callback() {
                            @Override
                            public void onSuccess(Object object) {
                                handleSounds((List<ArItem>) object);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // ignore
                            }
                            public void handleSounds(List<ArItem> list) {
                                synchronized (VoiceEffectManager.class) {
                                    List<ArItem> sounds = buildDefaultSounds();
                                    // An empty server list still replaces the current one with
                                    // just the two built-ins, while a failed request changes
                                    // nothing.
                                    if (!ArrayUtils.isEmpty(list)) {
                                        sounds.addAll(list);
                                    }
                                    soundList = sounds;
                                    setSelectedId(selectedId);
                                    saveSoundsAsync();
                                }
                            }
                        });
            }

            @Override public void onClose() {
            }
        });
    }

    /**
     * soundList is still null at construction, so this always runs. The defaults come first so
     * lookups work at once, then the file load and the network fetch start. These can finish in
     * either order, and whichever runs last sets the list.
     */
    private void initSounds() {
        if (ArrayUtils.isEmpty(soundList)) {
            soundList = buildDefaultSounds();
            loadSoundsAsync();
            fetchSoundList();
        }
    }

    private List<ArItem> buildDefaultSounds() {
        List<ArItem> sounds = new ArrayList<>();
        ArItem mute = new ArItem();
        mute.setName(InputCoreManager.getAppContext().getString(R.string.ar_sound_mute));
        mute.setLoadingRes(R.drawable.ar_sound_mute);
        // Negative ids mark built-ins. Mute has no sound config, so applySound reports a config
        // error for it.
        mute.setId(-1);
        sounds.add(mute);

        ArItem origin = new ArItem();
        origin.setName(InputCoreManager.getAppContext().getString(R.string.ar_sound_origin));
        origin.setLoadingRes(R.drawable.ar_sound_origin);
        origin.setId(-2);
        // Neutral settings: full volume, normal speed and a pitch shift of 0 semitones.
        AudioParams audioParams = new AudioParams();
        audioParams.setVolume(1.0f);
        audioParams.setSpeed(1.0f);
        audioParams.setPitch(0.0f);
        origin.setSoundConfig(audioParams);
        sounds.add(origin);
        return sounds;
    }

    private void saveSoundsAsync() {
        ThreadPools.getSingleExecutorD().execute(() -> saveSoundsSync());
    }

    private void saveSoundsSync() {
        synchronized (VoiceEffectManager.class) {
            final File localFile = new File(PathManager.getInstance().getPrivateFilesPath("soundtouch"));

            BaseFileUtils.writeString(new Gson().toJson(soundList), localFile);

        }
    }

    private void loadSoundsAsync() {
        final File localFile = new File(PathManager.getInstance().getPrivateFilesPath("soundtouch"));
        // A missing or empty file is skipped, which leaves the defaults in place.
        if (!localFile.exists() || localFile.length() == 0) {
            return;
        }
        ThreadPools.getSingleExecutorD().execute(() -> loadSoundsFromFile(localFile));
    }

    private void loadSoundsFromFile(File localFile){
        synchronized (VoiceEffectManager.class){
            final String soundInfo = BaseFileUtils.readString(localFile);
            final Type type = new TypeToken<List<ArItem>>(){}.getType();
            // Sound configs are read back as AudioParams, the only type applySound accepts. A
            // parse failure keeps the current list.
            Gson parser = new GsonBuilder().registerTypeAdapter(SoundConfig.class,
                    (JsonDeserializer<SoundConfig>) (node, type1, context) -> deserializeSoundConfig(node, type1, context))
                    .create();
            try {
                soundList = parser.fromJson(soundInfo, type);
                setSelectedId(selectedId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static SoundConfig deserializeSoundConfig(JsonElement json, Type unused,
                                                      JsonDeserializationContext contexts) throws JsonParseException {
       return contexts.deserialize(json, AudioParams.class);
    }

    /**
     * The first item with the id wins; the result is null when the list is empty or has no match.
     */
    public SoundConfig getSoundConfig(int id) {
        if(ArrayUtils.isEmpty(soundList)){
            return null;
        }
        for (ArItem item : soundList) {
            if (item.getId() == id) {
                return item.getSoundConfig();
            }
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when nothing matches.
     */
    public String getSoundName(int id) {
       if(ArrayUtils.isEmpty(soundList)){
           return "";
       }
       for(ArItem item : soundList){
           if(item.getId() == id){
               return item.getName();
           }
       }
       return "";
    }

    /**
     * The id is stored even when the list is empty, so a later list replacement can apply it.
     * Exactly the items with that id are checked.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        if(ArrayUtils.isEmpty(soundList)){
            return;
        }
        for (ArItem item : soundList) {
            if(item.getId() == selectedId){
                item.setChecked(true);
            } else{
                item.setChecked(false);
            }
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public List<ArItem> getSoundList() {
        return soundList;
    }

    /**
     * Replaces the default voice.wav path; applySound reads whatever file this points to.
     */
    public void setInputPath(String path) {
        inputPath = path;

    }

    public void deleteOutput() {
        //删除计算生成的音频文件
        BaseFileUtils.delete(new File(getOutputPath()));
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Runs synchronously on the calling thread. Pitch is a shift in semitones and speed is a rate,
     * so 0 and 1.0 leave the voice unchanged. The listener may be null.
     */
    public void applySound(SoundConfig soundConfig, VoiceChangeListener listener) {
        if (soundConfig == null || !(soundConfig instanceof AudioParams)) {
            if (listener != null) {
                listener.onError("config error");
            }
            return;
        }
        AudioParams audioParams = (AudioParams) soundConfig;

        File inputFile = new File(inputPath);
        if (!inputFile.exists() || inputFile.length() == 0) {
            if (listener != null) {
                listener.onError("input file error");
            }
            return;
        }
        float pitch = audioParams.getPitch();
        float speed = audioParams.getSpeed();
        float volume = audioParams.getVolume();

        soundTouch.setPitchSemiTones(pitch);
        soundTouch.setSpeed(speed);
        //变音输出到outputPath中
        try {
            soundTouch.processFile(inputPath, outputPath);

            if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }
}
