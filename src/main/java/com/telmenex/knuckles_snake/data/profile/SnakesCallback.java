/*
 * Passes each result unchanged to the callback it wraps; the private constructor means instances
 * come only from wrap.
 */
package com.telmenex.knuckles_snake.data.profile;

import com.telmenex.knuckles_snake.models.core.PageManager;

final class SnakesCallback implements PageManager.ResultCallback
{
    private final PageManager.ResultCallback callback;

    private SnakesCallback(PageManager.ResultCallback callback)
    {
        this.callback = callback;
    }

	static PageManager.ResultCallback wrap(PageManager.ResultCallback callback)
	{
		return new SnakesCallback(callback);
	}

	@Override
	public void onResult(Object result)
	{
		callback.onResult(result);
	}
}
