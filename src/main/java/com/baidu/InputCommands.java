/*
 * Sends editor commands from the keyboard to the current input connection as private commands that
 * carry a Bundle. Before forwarding, commitText, commitTextWithCallback, setCategory,
 * clearCategory and setHint each post a TypedEvent(1) on the shared EventBus. A command is
 * forwarded only when a connection exists and is a BaseInputConnection; otherwise it is dropped
 * with no error. restartInputView instead finishes and restarts the latin manager's input view.
 */
package com.baidu;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class InputCommands
{
  public static void commitText(String text)
  {
    commitTextWithCallback(text, false);
  }
  
  public static void commitTextWithCallback(String text, boolean isCallback)
  {
    // A null text sends nothing and posts no event.
    if (text != null)
    {
      EventBus.getInstance().post(new TypedEvent(1));
      Bundle bundle = new Bundle();
      bundle.putString("commit", text);
      bundle.putBoolean("isCallback", isCallback);
      InputConnection connection = InputCoreManager.imeService.getCurrentInputConnection();
      // With no connection, or one of another type, the text is dropped.
      if (connection != null && connection instanceof BaseInputConnection) {
        connection.performPrivateCommand("clear_commit", bundle);
      }
    }
  }
  
  public static void setCategory(String text)
  {
    if (text != null)
    {
      EventBus.getInstance().post(new TypedEvent(1));
      Bundle bundle = new Bundle();
      bundle.putString("commit", text);
      InputConnection connection = InputCoreManager.imeService.getCurrentInputConnection();
      if (connection != null && connection instanceof BaseInputConnection) {
        connection.performPrivateCommand("set_category", bundle);
      }
    }
  }
  
  public static void clearCategory()
  {
    EventBus.getInstance().post(new TypedEvent(1));
    InputConnection connection = InputCoreManager.imeService.getCurrentInputConnection();
    if (connection != null && connection instanceof BaseInputConnection) {
      connection.performPrivateCommand("clear_category", null);
    }
  }
  
  public static CharSequence getCategory()
  {
    // The bundle goes out empty and is read back under the key get_category, so the result is
    // whatever the connection stored there; with no suitable connection, or nothing stored, Bundle
    // returns null.
    Bundle bundle = new Bundle();
    InputConnection connection = InputCoreManager.imeService.getCurrentInputConnection();
    if (connection != null && connection instanceof BaseInputConnection) {
      connection.performPrivateCommand("get_category", bundle);
    }
    return bundle.getCharSequence("get_category");
  }
  
  public static void setHint(String text)
  {
    // Unlike the other setters, null text is not filtered, so a null hint is sent as it is.
    EventBus.getInstance().post(new TypedEvent(1));
    Bundle bundle = new Bundle();
    bundle.putString("hint_text", text);
    InputConnection connection = InputCoreManager.imeService.getCurrentInputConnection();
    if (connection != null && connection instanceof BaseInputConnection) {
      connection.performPrivateCommand("set_hint", bundle);
    }
  }
  
  public static void restartInputView(boolean useSearchEditor)
  {
    // Does nothing unless the layout reports busy and a latin manager exists; the view is finished
    // before it is started again, so the manager sees a full finish and start pair.
    if ((InputCoreManager.isLayoutBusy()) && (InputCoreManager.latinManager != null))
    {
      InputCoreManager.latinManager.onFinishInputView();
      if (useSearchEditor)
      {
        // Restart with a synthetic search-style editor
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.actionId = 3;
        editorInfo.imeOptions = 3;
        editorInfo.inputType = 524465;
        // The package name comes from InputCoreManager rather than from the running editor.
        editorInfo.packageName = InputCoreManager.packageName;
        InputCoreManager.latinManager.onStartInputView(editorInfo, false);
      }
      else
      {
        InputCoreManager.latinManager.onStartInputView(InputCoreManager.imeService.getCurrentInputEditorInfo(), false);
      }
    }
  }
}
