/*
 * Runnable that keeps a params map from construction and hands it to the subclass's execute when
 * run, skipping execute entirely if the map is null.
 */
package com.weltetia.jdma.impl;

import java.util.HashMap;

/**
 * core params task
 */
public abstract class ParamsTask implements Runnable
{
    private HashMap<String, String> params;

    public ParamsTask(HashMap<String, String> params)
    {
        this.params = params;
    }

    @Override
    public void run()
    {
        if (null != params)
        {
            execute(params);
        }
    }

    public abstract void execute(HashMap<String, String> params);
}
