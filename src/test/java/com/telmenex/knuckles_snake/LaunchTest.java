package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertTrue;

import com.telmenex.knuckles_snake.controllers.login.LoginFragment;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchOpensTheLoginPageForANewPlayer() {
        launch();
        assertTrue(page() instanceof LoginFragment);
    }
}
