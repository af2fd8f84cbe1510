/*
 * Passes each result unchanged to the callback it wraps; instances are made only through wrap,
 * since the constructor is private.
 */
package com.telmenex.knuckles_snake.data.profile;

import com.telmenex.knuckles_snake.models.core.PageManager;

final class KnucklesCallback implements PageManager.ResultCallback
{
    private final PageManager.ResultCallback callback;

    private KnucklesCallback(PageManager.ResultCallback callback)
    {
        this.callback = callback;
    }

	static PageManager.ResultCallback wrap(PageManager.ResultCallback callback)
	{
		return new KnucklesCallback(callback);
	}

	@Override
	public void onResult(Object result)
	{
        callback.onResult(result);
	}
}
