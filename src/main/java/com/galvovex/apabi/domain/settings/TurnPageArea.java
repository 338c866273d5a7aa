/*
 * Stores the chosen page-turn area value and a normal-habit flag. Setting the value to 1 or 2 also
 * sets the flag.
 */
package com.galvovex.apabi.domain.settings;

public class TurnPageArea extends SettingsBaseInfo
{
    private int mValue;
    private boolean mIsNormalHabit;

    public TurnPageArea()
    {
        mValue = 1;
        setNormalHabit(true);
    }

    public TurnPageArea(int value, boolean isNormalHabit)
    {
        mValue = value;
        setNormalHabit(isNormalHabit);
    }

    /**
     * Reduced modulo 3 here because the constructors store the raw value.
     */
    public int getTurnPageAreaValue()
    {
        return mValue % 3;
    }

    /**
     * Values at or below zero are ignored. 4 becomes 1 and sets the flag true. 5 becomes 2 and
     * sets it false. 3 becomes 0 and leaves the flag as it was.
     */
    public void setTurnPageAreaValue(int value)
    {
        if (value <= 0)
            return;

        mValue = value % 3;
        setTurnPageValue();
    }

    private void setTurnPageValue()
    {
        switch (mValue) {
            case 1:
                mIsNormalHabit = true;
                break;
            case 2:
                mIsNormalHabit = false;
                break;
            default:
                break;
        }

    }

    public void setNormalHabit(boolean isNormalHabit)
    {
        mIsNormalHabit = isNormalHabit;
    }

    public boolean isNormalHabit()
    {
        return mIsNormalHabit;
    }
}
