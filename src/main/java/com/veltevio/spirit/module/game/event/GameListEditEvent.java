/*
 * An EventBus message with no payload. AddGamePresenter posts it, and GameLibraryPresenter answers
 * it by reloading games.
 */
package com.veltevio.spirit.module.game.event;

public class GameListEditEvent {

    public GameListEditEvent() {

    }

}
