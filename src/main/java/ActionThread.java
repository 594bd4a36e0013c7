/**
 * Runs one background job chosen by game.action and then hands control back to the game. Actions
 * 11, 22 and 38 load the three portrait images. Action 801 sends inputs[0] as a server query and
 * branches on the sign of the result. Action 802 submits the upload data, and 906 builds and sends
 * a message from inputs. After the switch, every action clears actionRunning, shows the screen
 * numbered by the action and calls onActionFinished. Only then is action reset to -1, so
 * showScreen still receives the action number.
 */
class ActionThread extends Thread {
	private final StackAttackIso game;

	ActionThread(final StackAttackIso game) {
		this.game = game;
	}

		public void run() {
			switch (game.action) {
				case 11:
				case 22:
				case 38:
					// All three portraits are reloaded together when any one is missing, so a
					// partial set is never kept.
					if (game.portraits[0] == null || game.portraits[1] ==
							 null || game.portraits[2] == null) {
						game.portraits[0] =
							 game.loadImage("/images/", "portrait_red.png");
						game.portraits[1] =
							 game.loadImage("/images/", "portrait_blue.png");
						game.portraits[2] =
							 game.loadImage("/images/", "portrait_green.png");
					}
					break;
				case 801:
					if (game.inputs[0].length() != 0) {
						game.server.setRequest(game.inputs[0]);
						int result = game.server.query();
						if (result > 0) {
							game.response = game.server.getResponse();
							game.showMessage(800, StackAttackIso.getText(120), StackAttackIso.getText(98), false);
						} else if (result == 0) {
							game.inputs[0] = game.server.getResponse();
							game.response = game.server.getResponse();
							// A zero result replaces the typed input with the server response and
							// stores its bytes through saveData with 80.
							game.saveData(game.response.getBytes(), 80);
						} else if (result < 0) {
							game.showMessage(game.errorScreen,
								 StackAttackIso.getText(120),
								 StackAttackIso.getText(31),
								 false);
						}
					}
					break;

				case 802:
					try {
						game.server.setRequest(game.getUploadData());
						int result = game.server.submit();
						// Only a negative submit result produces a message. An exception goes to
						// the error screen with no text.
						if (result < 0) {
							game.showMessage(game.errorScreen,
								 StackAttackIso.getText(49),
								 StackAttackIso.getText(50),
								 false);
						}
					}
					catch (Exception e) {
						game.showScreen(game.errorScreen);
					}
					break;
				case 906:
					game.messageSender.setText(game.inputs[0]);
					if (game.inputs[1].length() > 0) {
						game.messageSender.addPayload(2, game.inputs[1]);
					}
					if (game.inputs[3].length() > 0) {
						// addRecipient ignores empty strings itself, so these length checks only
						// save a call.
						game.messageSender.addRecipient(game.inputs[3]);
					}
					if (game.inputs[2].length() > 0) {
						game.messageSender.addRecipient(game.inputs[2]);
					}
					game.messageSender.send();
			}
			game.actionRunning = false;
			game.showScreen(game.action);
			game.onActionFinished();
			game.action = -1;
		}
	}
