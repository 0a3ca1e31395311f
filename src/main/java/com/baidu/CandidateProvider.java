/*
 * Holds the candidate word list for the input method and the selected position in it. The list is
 * filled either from the input core or with emoji package slots. prepareCandidates picks a
 * candidate mode and a core list command from the composing buffer and the ime state. It asks the
 * core for a count while holding a lock on the shared core object, then fills words and the static
 * InputCoreManager.flagArray together, so the two arrays always have the same length.
 * handleCompose later turns the selected position into core commands, and copy lets one provider
 * take over another's state.
 */
package com.baidu;

import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;

public class CandidateProvider implements MarkerInterface
{
    /**
     * Candidate strings, or null when there are none. setCandidateArray stores the caller's array
     * itself, so any later change the caller makes to it shows up here too.
     */
    private String[] words;
    private int wordCount;
    /**
     * handleCompose and getPreviousWord treat this as one past a list index, with 0 meaning
     * nothing is chosen. isIndexValid instead checks it as a plain index into words.
     */
    private int selectedIndex;

    /**
     * Candidate mode set by prepareCandidates to 0, 1 or 2. In handleCompose, mode 1 selects core
     * command 31 and is the only mode that can add a span.
     */
    private byte mode;
    private ImeService service;

    public CandidateProvider(ImeService owner)
    {
        this.service = owner;
    }

    /**
     * Clears the mode and the list but leaves selectedIndex as it is.
     */
    public void reset()
    {
        mode = 0;
        setCandidateArray(null);
    }

    /**
     * A null array gives a count of 0; any other array gives a count equal to its length.
     */
    public final void setCandidateArray(String[] words)
    {
        if (words == null)
        {
            this.words = null;
            wordCount = 0;
        }
        else
        {
            this.words = words;
            this.wordCount = this.words.length;
        }
    }

    /** The name of the input type the candidates are for (an English one starts with '\u82f1'). */
    public String getTitle() {
        InputType current = KeymapSelector.getCurrentKeymap();
        String name = current != null ? current.getName() : null;
        return name != null && name.length() > 0 ? name : null;
    }

    public String[] getWords()
    {
        return words;
    }

    public int getWordCount()
    {
        return this.wordCount;
    }

    /**
     * Asks the emoji package manager to prepare and refresh, then sizes the list at one slot per
     * package plus a final "+" slot. For example, 3 packages give 4 slots with "+" at index 3. The
     * package slots are left null here.
     */
    public final void loadEmojiWords()
    {
        InputCoreManager.emojiPkgManager.prepare(true);
        InputCoreManager.emojiPkgManager.refresh(true);
        this.wordCount = InputCoreManager.emojiPkgManager.packages.size() + 1;
        this.words = new String[this.wordCount];
        this.words[this.wordCount - 1] = "+";
    }

    public final boolean hasWords()
    {
        return this.words != null && this.wordCount > 0;
    }

    /**
     * Buffer mode 2: if a position is selected, the core gets command 61 for the index one below
     * it, and the selection drops to 0; the method returns 0. Buffer mode 1: command 34 is sent
     * first. Then, for a selection above 0, the core is queried with 31 in candidate mode 1 or
     * with 33 otherwise, and the core's answer is returned. Any other buffer mode returns
     * selectedIndex unchanged.
     */
    public final int handleCompose(ComposingBuffer buffer)
    {
        int result;

        switch (buffer.getMode())
        {
            default:
                result = this.selectedIndex;
                break;

            case 2:
                int currentIndex = this.selectedIndex;
                if (currentIndex > 0)
                {
                    if (InputCoreManager.inputCore != null)
                    {
                        InputCoreManager.inputCore.PlQueryCmd(currentIndex - 1, 61);
                    }
                    this.selectedIndex = 0;
                }
                result = 0;
                break;

            case 1:
                result = this.selectedIndex;
                InputCoreManager.inputCore.PlQueryCmd(0, 34);
                currentIndex = this.selectedIndex;
                if (currentIndex > 0)
                {
                    int command = this.mode == 1 ? 31 : 33;
                    result = InputCoreManager.inputCore.PlQueryCmd(currentIndex - 1, command);

                    // An answer from 1 to 63 in candidate mode 1 is passed, together with the
                    // selected position, to addSpan. After that the selection resets to 0 and an
                    // undo is marked pending. For example, selection 2 queries core index 1, and
                    // an answer of 3 calls addSpan(2, 3).
                    if (this.mode == 1 && result > 0 && result < 64)
                    {
                        buffer.addSpan(this.selectedIndex, result);
                        // Input type 0 also switches the input helper to mode 1. With prediction
                        // on, the caret is set at the end of the composing text.
                        if (buffer.getInputType() == 0)
                        {
                            service.imeController.inputHelper.setMode((byte) 1);
                        }
                        if (buffer.isPredictEnabled())
                        {
                            String composingText = buffer.getComposingText(true);
                            buffer.setCaretFromString(composingText, composingText.length());
                        }
                        this.selectedIndex = 0;
                        buffer.setUndoPending(true);
                    }
                }
                break;
        }
        
        return result;
    }

    public final void prepareCandidates(ComposingBuffer buffer, CandidateManager candidateManager)
    {
        // Command -1 means the core is not queried at all, so the list ends up empty.
        int command = 5;
        int candidateCount;

        byte currentMode = buffer.getMode();
        // For language 2, the suggest setting decides: 1 gives mode 2 with command 6, anything
        // else gives mode 1 with command 5. Otherwise, numeric input at the selection gives mode 0
        // and no query. A boundary after the cursor gives mode 1 with command 5, and every other
        // case gives mode 2 with command 6.
        if (currentMode == 1)
        {
            if (service.imeState != null && service.imeState.inputLang == 2)
            {
                if (ImeSettings.suggestMode == 1)
                {
                    this.mode = 2;
                    command = 6;
                }
                else
                {
                    this.mode = 1;
                }
            }
            else if (candidateManager.isNumericInput(selectedIndex))
            {
                this.mode = 0;
                command = -1;
            }
            else if (buffer.hasBoundaryAfterCursor())
            {
                this.mode = 1;
            }
            else
            {
                this.mode = 2;
                command = 6;
            }
        }
        else
        {
            this.mode = 0;
            command = 1;
        }

        if (command != -1)
        {
            // Locks the shared core object, as the fill loops below also do, so the count and the
            // strings come from one list state.
            synchronized (InputCoreManager.inputCore)
            {
                candidateCount = InputCoreManager.inputCore.PlCount(command);
            }
        }
        else
        {
            candidateCount = 0;
        }

        if (candidateCount > 0)
        {
            CoreString outStr = new CoreString();

            if (buffer.getMode() == 6)
            {
                // Slot 0 and, with two or more core candidates, slot 3 hold fixed symbols, the
                // core's candidates fill the rest
                candidateCount += candidateCount > 1 ? 2 : 1;
                this.words = new String[candidateCount];
                InputCoreManager.flagArray = new boolean[candidateCount];

                this.words[0] = ResourceStrings.symList[0];
                InputCoreManager.flagArray[0] = false;
                // With a single core candidate the total is only 2, so slot 3 does not exist and
                // only slot 0 holds a symbol.
                if (candidateCount > 3)
                {
                    this.words[3] = ResourceStrings.symList[2];
                    InputCoreManager.flagArray[3] = false;
                }

                synchronized (InputCoreManager.inputCore)
                {
                    // candidateIndex counts core entries separately from the slot index. For
                    // example, 3 core candidates give 5 slots: symbols at 0 and 3, and core
                    // entries 0, 1 and 2 at slots 1, 2 and 4.
                    int candidateIndex = 0;
                    for (int i = 0; i < candidateCount; i++)
                    {
                        if (i != 0 && i != 3)
                        {
                            InputCoreManager.inputCore.PlGetStr(outStr, candidateIndex, command);
                            // Only this branch passes the strings through the font converter.
                            if (FontConfig.getInstance().isConverting())
                            {
                                outStr.value = FontConfig.getInstance().getValue(outStr.value);
                            }
                            this.words[i] = outStr.value;
                            InputCoreManager.flagArray[i] = outStr.isListItemLock();
                            candidateIndex++;
                        }
                    }
                }
            }
            else
            {
                this.words = new String[candidateCount];
                InputCoreManager.flagArray = new boolean[candidateCount];

                synchronized (InputCoreManager.inputCore)
                {
                    for (int i = 0; i < candidateCount; i++)
                    {
                        InputCoreManager.inputCore.PlGetStr(outStr, i, command);
                        this.words[i] = outStr.value;
                        InputCoreManager.flagArray[i] = outStr.isListItemLock();
                    }
                }
            }
            this.wordCount = candidateCount;
        }
        else
        {
            // flagArray is cleared along with the list so that the two never differ.
            this.words = null;
            this.wordCount = 0;
            InputCoreManager.flagArray = null;
        }
    }

    /**
     * True only for an index from 0 to words.length - 1; false whenever words is null.
     */
    public boolean isIndexValid()
    {
        boolean flag;
        if (words != null && selectedIndex >= 0 && selectedIndex < words.length)
        {
            flag = true;
        }
        else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the word one before the selected position; for example, selection 1 gives words[0].
     * A selection of 0 or a null list gives null.
     */
    public String getPreviousWord()
    {
        if (words != null && selectedIndex > 0 && selectedIndex <= words.length)
        {
            return words[selectedIndex - 1];
        }
        return null;
    }

    public byte getMode()
    {
        return mode;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
    }

    public int getPosition()
    {
        return selectedIndex;
    }

    /**
     * Takes over another provider's state; null or any other marker type is ignored. A non-empty
     * source array is cloned, which is a shallow copy that shares the strings. An empty or null
     * source leaves this list null. The count, mode and selection are copied as they are.
     */
    public void copy(MarkerInterface marker)
    {
        if (marker == null || !(marker instanceof CandidateProvider)) return;

        CandidateProvider provider = (CandidateProvider) marker;
        if (provider.words != null && provider.words.length > 0)
        {
            words = provider.words.clone();
        }
        else if (words != null)
        {
            words = null;
        }
        wordCount = provider.wordCount;
        mode = provider.mode;
        selectedIndex = provider.selectedIndex;
    }
}
