/*
 * Parses one scene's JSON config from its folder, builds an Element for each "candies" entry
 * through ElementFactory and loads each one. play runs all elements only when canPlayNow allows
 * it, then writes the current time to the scene's "time" file. canPlayNow compares the strategy's
 * mode bits with the trial state, then compares the time since the last recorded play with the
 * configured interval.
 */
package com.baidu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasterEggScene {
private int mId;
private String token;
private boolean mLoaded;
private boolean playImmediately;
private List<Element> elements;
private ElementFactory elementFactory;
private PlayStrategy playStrategy;

public EasterEggScene(int id) {
mId = id;
elements = new ArrayList<Element>();
elementFactory = new ElementFactory();
playStrategy = new PlayStrategy();
mLoaded = false;
}

public boolean load() {
// Starts true and is cleared by any parse error or failed element, so true means the whole config
// parsed and every element loaded.
mLoaded = true;
StringBuilder content = new StringBuilder();
File config = new File(getConfigPath());
BufferedReader reader = null;
try {
reader = new BufferedReader(new FileReader(config));
String line;
while ((line = reader.readLine()) != null) {
// Lines are joined with no separator before parsing.
content.append(line);
}

JSONObject object = new JSONObject(content.toString());
// Unlike the other keys, a missing "candies" array throws JSONException and fails the load.
JSONArray array = object.getJSONArray("candies");
JSONObject strategy = object.optJSONObject("playStrategy");
token = object.optString("token");
if (strategy != null) {
   JSONArray modes = strategy.optJSONArray("playMode");
   if (modes == null || modes.length() == 0) {
      // No modes listed means both bits are set (1 | 2 = 3).
      playStrategy.playModeFlags |= 3;
      } else {
      // Unknown mode names are skipped; ["acg", "x"] gives flags 1.
      for (int i = 0; i < modes.length(); ++i) {
      String mode = modes.optString(i);
      if (mode.equals("acg")) {
           playStrategy.playModeFlags |= 1;
      } else if (mode.equals("classic")) {
           playStrategy.playModeFlags |= 2;
      }
      }
    }
    
    // The interval is given in hours; "0.5" becomes 0.5 * 3,600,000 = 1,800,000 ms. A non-numeric
    // value throws NumberFormatException, which fails the load. Without a strategy object the
    // flags stay 0, so canPlayNow returns false.
    playStrategy.playIntervalMs = Float.parseFloat(strategy.optString("playInterval")) * (1000 * 60 * 60);
}

// The key is read exactly as spelled here.
playImmediately = object.optBoolean("playImediately");
for (int i = 0; i < array.length(); ++i) {
JSONObject object2 = array.optJSONObject(i);
// The token is parsed above, so the factory can copy it into each element.
Element element = elementFactory.createElement(object2, this);
if (element.load()) {
elements.add(element);
} else {
// Elements loaded before the failure stay in the list, and release still frees them.
mLoaded = false;
break;
}
}
} catch (IOException ignore) {
mLoaded = false;
} catch (JSONException e) {
mLoaded = false;
} catch (NumberFormatException e) {
mLoaded = false;
} finally {
if (reader != null) {
try {
reader.close();
} catch (IOException ignore) {
}
}
}

return mLoaded;
}

public boolean play() {
if (mLoaded) {
if (!canPlayNow()) {
   return false;
}

for (Element ele : elements) {
   ele.play();
}

recordPlayTime();
return true;
}

return false;
}

public void release() {
for (Releasable ele : elements) {
ele.release();
}
}

private String getConfigPath() {
return EasterEggManager.PANEL_PATH + mId + "/config.ini";
}

private String getTimePath() {
return EasterEggManager.PANEL_PATH + mId + "/time";
}

private boolean canPlayNow() {
// Bit 1 allows play when trial is enabled and bit 2 when it is not; flags 3 allow both.
if (((playStrategy.playModeFlags & 1) == 1) && InputCoreManager.isTrialEnabled() || ((playStrategy.playModeFlags & 2) == 2) && !InputCoreManager.isTrialEnabled()) {
String path = getTimePath();
File file = new File(path);
// A missing, unreadable or unparsable time file leaves 0, so the elapsed time equals the current
// epoch time.
long playTime = 0;
if (file.exists() && file.canRead()) {
  BufferedReader reader = null;
   try {
     reader = new BufferedReader(new FileReader(file));
     String data = reader.readLine();
     playTime = Long.parseLong(data);
    } catch (IOException ignore) {
    } catch (NumberFormatException ignore) {
    } finally {
       if (reader != null) {
          try {
             reader.close();
          } catch (IOException ignore) {}
       }
    }
  }

  // With an interval of 3,600,000 ms and a last play 1,000,000 ms ago, 1,000,000 < 3,600,000, so
  // play is refused.
  return !(System.currentTimeMillis() - playTime < playStrategy.playIntervalMs);
}

return false;
}

private void recordPlayTime() {
String path = getTimePath();
File file = new File(path);
BufferedWriter writer = null;
try {
if (!file.exists()) {
file.createNewFile();
}

writer = new BufferedWriter(new FileWriter(file));
// Overwrites the file with the epoch milliseconds that canPlayNow reads back.
writer.write("" + System.currentTimeMillis());
} catch (IOException ignore) { }
finally {
if (writer != null) {
try {
writer.close();
} catch (IOException ignore) {}
}
}

RelationLoader.recordSyncTime();
}

public boolean isPlayImmediately() {
return playImmediately;
}

public String getToken() {
return token;
}

static class ElementFactory {
        private ElementFactory() {
        }

        public Element createElement(JSONObject config, EasterEggScene scene) {
            String candyType = config.optString("type");
            String resource = config.optString("resource");
            Element candy = null;
            // Unrecognized types become a SilentElement, so createElement never returns null.
            if (candyType.equals("audio")) {
                candy = new SoundEffect();
            } else if (candyType.equals("emitter")) {
                candy = new ParticleEmitter();
            } else if (candyType.equals("ad")) {
candy = new AdElement();
            } else {
                candy = new SilentElement();
            }

            candy.mType = candyType;
            candy.resource = resource;
            candy.mId = scene.mId;
candy.token = scene.token;

            return candy;
        }
    }

static class PlayStrategy {
public float playIntervalMs;
public int playModeFlags;

private PlayStrategy() {
}
}
}
