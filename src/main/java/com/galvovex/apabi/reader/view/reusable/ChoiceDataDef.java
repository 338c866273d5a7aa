package com.galvovex.apabi.reader.view.reusable;

/**
 * A basic, TextView-based ListAdapter would display the text for each choice:
 *     mChoices.get(position).showingStr
 * And, add each choice an imageView to show "checked" or "unchecked" representation.
 * Do not forget setting the onItemClick listener for pick-up an ListView item,
 * and after this done, call "setChecked" method to reset the checked item.
 */
public class ChoiceDataDef
{
    String showingStr;
    public String optionStr;
    /**
     * showingStr is the text shown for the item. optionStr is compared with the adapter's current
     * choice to place the check mark.
     */
    public ChoiceDataDef(String showingStr, String optionStr)
    {
        this.showingStr = showingStr;
        this.optionStr = optionStr;
    }
}
