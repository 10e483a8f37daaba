/*
 * Runs the phone-side controller for a TV game, driving one screen whose fragment container shows
 * whatever the current GamePlayMode calls for. Server messages arrive on the communication thread
 * and are posted to the UI thread in onMessageReceived. From there, startGameMode or showFragment
 * update currentGame, currentMode and the mode, then call displayCurrentFragment. Fragment
 * callbacks go the other way, turning taps into sendMessage calls tagged with the current game's
 * mnemonic. Fragments are found again by the mode's toString tag, so the tag given to replace must
 * match the tag each lookup uses. onStart assigns communicationManager before the user can
 * connect, and onResume returns to the connection screen whenever the container exists.
 */
package com.teltano.buzzer;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bugsnag.android.Bugsnag;
import com.teltano.buzzer.fragment.ArrowsControllerFragment;
import com.teltano.buzzer.fragment.ConnectionFragment;
import com.teltano.buzzer.fragment.FourButtonControllerFragment;
import com.teltano.buzzer.fragment.GameEndDialogFragment;
import com.teltano.buzzer.fragment.GameListFragment;
import com.teltano.buzzer.fragment.GridviewControllerFragment;
import com.teltano.buzzer.fragment.HangmanControllerFragment;
import com.teltano.buzzer.fragment.HomeFragment;
import com.teltano.buzzer.fragment.LevelSelectionFragment;
import com.teltano.buzzer.fragment.SplashFragment;
import com.teltano.buzzer.fragment.SubGameChoiceFragment;
import com.teltano.buzzer.model.GamePlayMode;
import com.teltano.buzzer.model.PersonFactory;
import com.teltano.buzzer.util.AppManager;
import com.teltano.communication.CommunicationRequester;
import com.teltano.communication.RequestCallback;
import com.teltano.communication.model.CommunicationConstants;
import com.teltano.communication.model.TVGame;
import com.teltano.communication.util.Message;
import com.teltano.person.model.PersonInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented callback interface is how one of the hosted fragments reports user actions back
 * to this activity.
 */
public class GamePlayActivity extends AppCompatActivity implements CommunicationRequester, ConnectionFragment.ConnectionCallback,
        HangmanControllerFragment.HangmanControllerCallback, FourButtonControllerFragment.FourButtonControllerCallback,
        ArrowsControllerFragment.ArrowsButtonControllerCallback, HomeFragment.HomeStartCallback,
        GameListFragment.GameOverviewCallback, LevelSelectionFragment.LevelSelectionCallback, GameEndDialogFragment.GameEndDialogCallback,
        SubGameChoiceFragment.SubGameSelectionCallback {

    /**
     * Replaced with a new instance every time the CONNECT screen is built; the discovery callbacks
     * call stopChrono on it, so it must have been displayed at least once before discovery
     * reports.
     */
    ConnectionFragment connectionFragment;
    private BuzzerApplication buzzerApp;
    private ClientCommunicationManager communicationManager;

    /**
     * Picks the fragment displayCurrentFragment builds and the menu getContextualMenuId inflates.
     */
    private GamePlayMode currentGamePlayMode = GamePlayMode.OVERVIEW;
    /**
     * Its mnemonic tags every outgoing game message; it is set by startGameMode, onReadyForGame
     * and onSubGameSelection, and cleared by showFragment when the mode changes.
     */
    private TVGame currentGame;
    private ArrayList<PersonInfo> currentPlayers;

    private Toolbar actionBar;

    /**
     * Holds the TVGame mode constant taken from the last start-game message's actionValue; only
     * read when the mode is IN_GAME, to choose the controller fragment.
     */
    private int currentMode;

    /**
     * Read in onStart to choose how the communication manager is initialised and whether
     * startDiscovery runs, and in the discovery callbacks to decide whether to stop the connection
     * screen's chrono.
     */
    public boolean discoveryMode = false;

    /**
     * Copied from the latest sub-game start message before that screen is displayed.
     */
    public JSONObject actionJSONValue;
    /**
     * Copied from the latest end-dialog message before the dialog screen is displayed.
     */
    public int actionValue;

    /**
     * Holds an answer-options message that arrived while no controller fragment was visible yet; a
     * new start-game message clears it.
     */
    public Message messageInQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager(this);

        Bugsnag.init(this);

        // PersonInfo will use a custom person factory
        PersonInfo.setPersonFactory(new PersonFactory());
        // Created here so the first player-list update has a list to clear and fill.
        currentPlayers = new ArrayList<PersonInfo>();
        setContentView(R.layout.game_play);
        // Must follow setContentView, because initActionBar looks up the toolbar in the inflated
        // layout.
        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Kept for onReadyForGame, which asks it whether an endpoint is connected.
        buzzerApp = (BuzzerApplication) getApplication();
        buzzerApp.setThreadPolicy();

        try {

            // If this throws, communicationManager keeps its earlier value, possibly null, which
            // is why the pause, refresh and disconnect paths check it before use.
            buzzerApp.initCommunicationManager(discoveryMode);
            communicationManager = buzzerApp.getCommunicationManager();
            // Registers this activity to receive onMessageReceived, onConnection, onDisconnection
            // and the discovery callbacks.
            communicationManager.setCommunicationRequester(this);

            if (discoveryMode) {
                System.err.println("Init Communication Manager with Discovery Mode");
                communicationManager.startDiscovery();
                System.err.println("startDiscovery");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("TeltanoBuzzer", "Application is paused!");
        if (communicationManager != null) {
            // Communication stops on every pause; onResume then shows the connection screen, and a
            // new connection starts only when the user asks for one there.
            communicationManager.stopCommunication();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Go back to the connection screen
        if (findViewById(R.id.game_play_fragment_container) != null) {
            currentGamePlayMode = GamePlayMode.CONNECT;
            displayCurrentFragment();
        }
    }

    //---------------- Communication ----------------------

    private void startCommunication() {
        // Screen must be always on
        setDisplayToBeAlwaysOn();
        // Open a thread for managing communication
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection is started off the UI thread. Success only means the link is up,
                // so the connection screen then shows a waiting-for-the-TV-app message; failure
                // shows the no-connection message.
                communicationManager.startCommunication(new RequestCallback() {
                    @Override
                    public void onSuccess(int initiator) {
                        Log.d("onSuccess", "onSuccess of startCommunication : " + initiator);
                        setConnectionErrorMessage(true, R.string.waiting_for_app_tv);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        setConnectionErrorMessage(true, R.string.communication_no_connection);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Changes nothing unless the connection fragment is currently visible, so results that arrive
     * after the user has left that screen are dropped.
     */
    private void setConnectionErrorMessage(boolean display, int id) {

        ConnectionFragment connectFragment = (ConnectionFragment) getFragmentManager().findFragmentByTag(GamePlayMode.CONNECT.toString());
        if (connectFragment != null && connectFragment.isVisible()) {
            connectFragment.setErrorMessage(display, id);
        }
    }

    private void updatePlayersList(Message serverMessage) {
        // Clears and refills the same list object rather than assigning a new one.
        currentPlayers.clear();
        currentPlayers.addAll(serverMessage.persons);
    }


    @Override
    public void onDiscoverySuccess() {
        if (discoveryMode) {
            // true reports a found endpoint and false a failed search; outside discovery mode both
            // callbacks do nothing.
            connectionFragment.stopChrono(true);
        }
    }

    @Override
    public void onDiscoveryFailed() {
        if (discoveryMode) {
            connectionFragment.stopChrono(false);
        }
    }

    public boolean getDiscoveryMode() {
        return discoveryMode;
    }

    @Override
    public void onConnection(String endpoint) {
        // Only logged; screen changes come from the server messages that follow.
        Log.d("Buzzer", "Connected");
    }

    @Override
    public void onDisconnection(String message) {
        // The mode is set on the calling thread, but the fragment swap is posted to the UI thread.
        currentGamePlayMode = GamePlayMode.CONNECT;
        // Display current fragment on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayCurrentFragment();
            }
        });
    }

    @Override
    public void onMessageReceived(String sender, final Message message) {
        Log.d("received", "new action :" + message.action);
        // All handling is posted to the UI thread because it touches fragments and the toolbar.
        // Each case returns, and an action not listed is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (message.action) {
                    case CommunicationConstants.SERVER_GAME_LIST_MESSAGE:
                        Log.d("received", "gamelist from server");
                        // Rebuilds TVGame's game list from the message content. A visible overview
                        // is refreshed right away; otherwise the list is read when the overview is
                        // next built.
                        TVGame.buildTVGameList(message.content);
                        // If the overview is currently displayed, refresh it
                        if (currentGamePlayMode == GamePlayMode.OVERVIEW) {
                            updateGameList();
                        }
                        return;
                    case CommunicationConstants.SERVER_PLAYER_LIST_UPDATE:
                        updatePlayersList(message);
                        return;

                    case CommunicationConstants.SERVER_START_HOME_MESSAGE:
                        showFragment(GamePlayMode.HOME);
                        return;
                    case CommunicationConstants.SERVER_START_GAME_SELECT_MESSAGE:
                        showFragment(GamePlayMode.OVERVIEW);
                        return;

                    case CommunicationConstants.SERVER_START_LEVEL_MESSAGE:
                        startLevel(message);
                        return;

                    case CommunicationConstants.SERVER_START_SUB_GAME_MESSAGE:
                        startSubGame(message);
                        return;

                    case CommunicationConstants.SERVER_START_GAME_MESSAGE:
                        // Cleared before the new controller is built, so a queued answer set from
                        // the earlier game is not kept for it.
                        messageInQueue = null;
                        startGame(message);
                        return;

                    case CommunicationConstants.SERVER_START_GAME_END_DIALOG:
                        startEndDialog(message);
                        return;

                    case CommunicationConstants.SERVER_START_SPLASH_MESSAGE:
                        startSplash(message);
                        return;

                    case CommunicationConstants.SERVER_SEND_ANSWER_OPTIONS:
                        Log.d("onServerMessageReceived", " GamePlayMode.IN_GAME :" + message.action);
                        // An answer-options message also carries the current players, so the
                        // player list is updated first.
                        updatePlayersList(message);
                        updateButtonsControllerList(message);
                        return;
                }
            }
        });
    }

    private void startSplash(Message message) {
        startGameMode(message, GamePlayMode.SPLASH_DISPLAY);
    }

    private void startLevel(Message message) {
        startGameMode(message, GamePlayMode.LEVEL_SELECTION);
    }

    private void startSubGame(Message message) {
        // Stored before startGameMode, because that call builds the sub-game fragment.
        actionJSONValue = message.actionJSONValue;
        startGameMode(message, GamePlayMode.SUB_GAME_SELECTION);
    }

    private void startEndDialog(Message message) {
        // Stored first for the same reason; the game list is rebuilt afterwards, only when the
        // message includes a non-null gameList entry.
        actionValue = message.actionValue;
        startGameMode(message, GamePlayMode.GAME_END_DIALOG);
        // Make sure list is still the good one
        if (!message.content.isNull("gameList")) {
            TVGame.buildTVGameList(message.content);
        }
    }

    private void startGame(Message message) {
        // Set before startGameMode, because displayCurrentFragment uses currentMode to pick which
        // controller to build.
        currentMode = message.actionValue;
        startGameMode(message, GamePlayMode.IN_GAME);
    }

    private void startGameMode(Message message, GamePlayMode gamePlayMode) {
        // The previous game is kept to carry its orientation over. A message naming a game that
        // is not in the list changes nothing.
        TVGame game = currentGame;
        currentGame = TVGame.getTVGameByMnemonic(message.game);
        if (currentGame == null) {
            currentGame = game;
            return;
        }
        // Example: the previous game was landscape and the message names a known game; that game
        // becomes selected, the toolbar takes its colour (Color.parseColor needs a colour string
        // such as a hex value), and it is made landscape too before the mode switch.
        currentGame.setSelection(true);
        actionBar.setBackgroundColor(Color.parseColor(currentGame.getColor()));
        // Preserve orientation from the previous game
        if(game!=null) {
            currentGame.setLandscapeOrientation(game.isLandscapeOrientation());
        }

        currentGamePlayMode = gamePlayMode;
        displayCurrentFragment();
    }


    //----------- Managing fragments ------------------------------


    /**
     * Refresh the game list matching the new list (or the new priorities)
     */
    private void updateGameList() {
        // Only an overview that is already on screen is refreshed.
        GameListFragment gameListFragment = (GameListFragment) getFragmentManager().findFragmentByTag(GamePlayMode.OVERVIEW.toString());
        if (gameListFragment != null && gameListFragment.isVisible()) {
            Log.d("Buzzer", "not visible");
            gameListFragment.updateGameList();
        }
    }

    private void updateButtonsControllerList(Message serverMessage) {
        Log.d("GRID", "Message received, now trying to update buttons");

        // Answer updates are applied only while a game is running; in any other mode they are
        // dropped without being queued.
        if(currentGamePlayMode == GamePlayMode.IN_GAME) {
            Log.d("Grid", "In game");
            FourButtonControllerFragment mFragmentAnswers =
                    (FourButtonControllerFragment) getFragmentManager().findFragmentByTag(GamePlayMode.MODE_BUTTONS.toString());
            GridviewControllerFragment mFragmentGrid =
                    (GridviewControllerFragment) getFragmentManager().findFragmentByTag(GamePlayMode.MODE_GRID.toString());
            HangmanControllerFragment mFragmentHangman =
                    (HangmanControllerFragment) getFragmentManager().findFragmentByTag(GamePlayMode.MODE_HANGMAN.toString());

            // The three answer-driven controllers are tried in turn, and the first visible one
            // gets the message. The arrows controller takes no answers. Because commit() runs its
            // transaction later, a message that arrives right after startGame finds no visible
            // fragment and is queued.
            if (mFragmentAnswers != null && mFragmentAnswers.isVisible()) {
                mFragmentAnswers.updateButtonAnswers(serverMessage);
            } else if (mFragmentGrid != null && mFragmentGrid.isVisible()) {
                mFragmentGrid.updateButtonAnswers(serverMessage);
            } else if( mFragmentHangman != null && mFragmentHangman.isVisible()) {
                mFragmentHangman.updateQuestion(serverMessage);
            } else {
                // Fragment is not built yet, preserve message in queue
                Log.d("Buzzer", "in queue");
                messageInQueue = serverMessage;
            }
        }
    }

    /**
     * Responsible of the display manager
     *
     * @param gamePlayMode the current type of fragment
     */
    private void showFragment(GamePlayMode gamePlayMode) {
        // Only a real mode change clears the current game's selection and swaps the fragment. A
        // repeated request for the same mode just falls through to the overview refresh below.
        if (currentGamePlayMode != gamePlayMode) {
            Log.d("BUZZER", "old mode " + currentGamePlayMode);
            currentGamePlayMode = gamePlayMode;
            if (currentGame != null) {
                currentGame.setSelection(false);
                currentGame = null;
            }
            // Change display on UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayCurrentFragment();
                }
            });
        }

        // After a switch into OVERVIEW the new list fragment is not committed yet, so this
        // refreshes only an overview that was already showing.
        if (currentGamePlayMode == GamePlayMode.OVERVIEW) {
            updateGameList();
        }
    }

    private void setDisplayToBeAlwaysOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds a new fragment for the current mode and sets the toolbar title. Example: with player
     * name "max", HOME shows "MAX" and OVERVIEW shows the overview title followed by " - MAX". The
     * game screens use the game's name, and the CONNECT screen also resets the toolbar colour.
     */
    private void displayCurrentFragment() {
        Fragment fragment = null;
        String tag = null;
        String title= "";
        String addon = "";

        if (currentGamePlayMode == GamePlayMode.CONNECT) {
            tag = GamePlayMode.CONNECT.toString();
            actionBar.setBackgroundColor(getResources().getColor(R.color.start_screen_main_color));
            connectionFragment = new ConnectionFragment();
            fragment = connectionFragment;
        } else if (currentGamePlayMode == GamePlayMode.HOME || currentGamePlayMode == GamePlayMode.OVERVIEW) {
            if (currentGamePlayMode == GamePlayMode.HOME) {
                tag = GamePlayMode.HOME.toString();
                fragment = new HomeFragment();
            } else {
                title = getResources().getString(R.string.game_overview_title);
                tag = GamePlayMode.OVERVIEW.toString();
                fragment = new GameListFragment();
                addon = " - ";
            }
            // The player name is added only when the manager exists and has a name; otherwise HOME
            // gets an empty title and OVERVIEW only its fixed title.
            if (communicationManager != null) {
                String user = communicationManager.getPlayerName();
                if (user != null) {
                    title += addon + user.toUpperCase();
                }
            }
        } else if (currentGame != null) {
            title = currentGame.getName();
            if (currentGamePlayMode == GamePlayMode.IN_GAME) {
                Log.d("GRID", ""+currentMode);
                switch (currentMode) {
                    case TVGame.MODE_HANGMAN:
                        tag = GamePlayMode.MODE_HANGMAN.toString();
                        fragment = new HangmanControllerFragment();
                        break;

                    case TVGame.MODE_BUTTONS:
                        tag = GamePlayMode.MODE_BUTTONS.toString();
                        fragment = new FourButtonControllerFragment();
                        break;

                    case TVGame.MODE_GRID:
                        tag = GamePlayMode.MODE_GRID.toString();
                        fragment = new GridviewControllerFragment();
                        break;

                    case TVGame.MODE_ARROWS:
                        tag = GamePlayMode.MODE_ARROWS.toString();
                        fragment = new ArrowsControllerFragment();
                        break;

                }
            } else if (currentGamePlayMode == GamePlayMode.SPLASH_DISPLAY) {
                tag = GamePlayMode.SPLASH_DISPLAY.toString();
                fragment = new SplashFragment();
            } else if (currentGamePlayMode == GamePlayMode.LEVEL_SELECTION) {
                tag = GamePlayMode.LEVEL_SELECTION.toString();
                fragment = new LevelSelectionFragment();
            } else if (currentGamePlayMode == GamePlayMode.SUB_GAME_SELECTION) {
                tag = GamePlayMode.SUB_GAME_SELECTION.toString();
                fragment = new SubGameChoiceFragment();
            } else if (currentGamePlayMode == GamePlayMode.GAME_END_DIALOG) {
                tag = GamePlayMode.GAME_END_DIALOG.toString();
                fragment = new GameEndDialogFragment();
            }
        } else {
            title = null;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            // Invalidating makes onPrepareOptionsMenu inflate the menu that fits the new mode.
            getSupportActionBar().invalidateOptionsMenu();
            getSupportActionBar().show();
        }

        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // replace drops whatever the container held; the tag given here is the one the later
        // findFragmentByTag lookups use.
        ft.replace(R.id.game_play_fragment_container, fragment, tag);
        ft.commit();
    }


    //-------------------- Callbacks management ----------------

    @Override
    public void onReadyForGame(TVGame game) {
        // The chosen game is kept even when not connected; the selection is sent to the server
        // only over a live connection.
        currentGame = game;
        // If connected, send the selected game to the server
        if (buzzerApp.hasConnectionToEndpoint()) {
            communicationManager.sendMessage(CommunicationConstants.CLIENT_SELECT_GAME, currentGame.getMnemonic());
        }
    }

    public TVGame getCurrentGame() {
        return currentGame;
    }

    @Override
    public void onConnectionAsked(String playerName) {
        try {
            // Any running session is stopped and the new player name is set before the connection
            // thread starts. An exception here is only printed, and the connection is still
            // attempted.
            if (communicationManager != null) {
                communicationManager.stopCommunication();
                communicationManager.setPlayerName(playerName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startCommunication();
    }


    @Override
    public void onHomeStart() {
        // Sends the play request with no payload; the server answers with a start message that
        // changes the screen.
        communicationManager.sendMessage(CommunicationConstants.CLIENT_SELECT_PLAY, null);
    }

    @Override
    public void onLevelSelection(int id) {
        // Sends the chosen level id together with the current game's mnemonic.
        communicationManager.sendMessage(CommunicationConstants.CLIENT_SELECT_LEVEL, id, currentGame.getMnemonic());
    }

    @Override
    public void onSubGameSelection(String game) {
        Log.d("GamePlayActivity", "onMusicSubGameSelection : " + game);
        TVGame subGame = TVGame.getTVGameByMnemonic(game);
        // currentGame is replaced even when the mnemonic is unknown, which leaves it null and
        // sends nothing.
        currentGame = subGame;
        if (currentGame != null) {
            communicationManager.sendMessage(CommunicationConstants.CLIENT_SELECT_SUB_GAME, subGame.getMnemonic());
        }
    }


    @Override
    public void onFourButtonClick(int answerIndex, int questionIndex) {
        if (currentGame != null) {
            // The question index goes before the answer index, the reverse of this callback's
            // parameter order.
            communicationManager.sendMessage(CommunicationConstants.CLIENT_CHOICE_ANSWER, -1, currentGame.getMnemonic(), questionIndex, answerIndex);
        }
    }

    @Override
    public void onLetterClick(String letter, boolean isCorrect, int questionIndex, boolean nextRound) {
        if (currentGame != null) {
            // Sends the question index, the letter, whether it was correct and whether a new round
            // starts, tagged with the current game.
            communicationManager.sendMessage(CommunicationConstants.CLIENT_CHOICE_ANSWER, -1, currentGame.getMnemonic(), questionIndex, letter, isCorrect, nextRound);
        }
    }

    @Override
    public void onArrowButtonClick(boolean isUp, boolean isVertical) {
        if (communicationManager.isConnected()) {
            int gameAction;
            // Vertical up sends UP, vertical down sends DOWN, and any horizontal press sends
            // STOPPED whatever isUp is. When not connected, the press is not sent; a reconnect
            // starts instead.
            if (isVertical) {
                gameAction = CommunicationConstants.CLIENT_CONTROLLER_UP_ACTION;
                if (!isUp) {
                    gameAction = CommunicationConstants.CLIENT_CONTROLLER_DOWN_ACTION;
                }
            } else {
                gameAction = CommunicationConstants.CLIENT_CONTROLLER_STOPPED_ACTION;
            }
            communicationManager.sendMessage(gameAction, currentGame.getMnemonic());
        } else {
            communicationManager.reconnect();
        }
    }

    @Override
    public void onGameEndClick(boolean isRestart) {
        // Restart sends 40, otherwise 41. Nothing is sent without a current game.
        int action = CommunicationConstants.CLIENT_GAME_REPLAY;
        if (!isRestart) {
            action = CommunicationConstants.CLIENT_GAME_QUIT;
        }
        if (currentGame != null) {
            communicationManager.sendMessage(action, currentGame.getMnemonic());
        }
    }

    public void onButtonInDialogClicked(int type, int id) {
        // type comes from the dialog: 0 for the choose-mode dialog sends 50, 1 for the synchro
        // dialog sends 51. id is the clicked button's tag. A dialog left open across a pause has
        // no connection to send through.
        if (!communicationManager.isConnected()) {
            return;
        }
        if (type == 0) {
            communicationManager.sendMessage(CommunicationConstants.CLIENT_SELECT_GAME_MODE, id, null);
        } else {
            communicationManager.sendMessage(CommunicationConstants.CLIENT_SELECT_SYNCHRO_TODO, id, null);
        }
    }

    //-------------------- Action bar management --------------------
    private void initActionBar() {
        // The Toolbar becomes the support action bar, so getSupportActionBar in
        // displayCurrentFragment returns it.
        actionBar = (Toolbar) findViewById(R.id.game_play_bar);
        actionBar.showOverflowMenu();
        actionBar.setTitleTextColor(getResources().getColor(R.color.blank_white));
        actionBar.setBackgroundColor(getResources().getColor(R.color.start_screen_main_color));
        setSupportActionBar(actionBar);
    }

    protected int getContextualMenuId() {
        int menuId;
        // CONNECT and HOME each have their own menu; every other mode, including in-game screens,
        // uses the overview menu.
        if (currentGamePlayMode == GamePlayMode.CONNECT) {
            menuId = R.menu.game_start_screen_menu;
        } else if (currentGamePlayMode == GamePlayMode.HOME) {
            menuId = R.menu.game_home_menu;
        } else {
            menuId = R.menu.game_overview_menu;
        }
        return menuId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(getContextualMenuId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on each preparation, so it follows mode changes
        // once displayCurrentFragment invalidates it.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(getContextualMenuId(), menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.game_overview_refresh_option:
                doOverviewRefresh();
                return true;
            case R.id.game_overview_disconnect_option:
                doOverviewDisconnect();
                return true;
            case R.id.choose_game_mode_option:
                ButtonsDialogFragment modeDialog = new ButtonsDialogFragment();
                // Type 0 here and type 1 below pick the branch taken later in
                // onButtonInDialogClicked.
                modeDialog.setFragmentLayoutAndType(R.layout.choose_mode_dialog, 0);
                startDialogFragment(modeDialog);
                return true;
            case R.id.start_synchro_option:
                ButtonsDialogFragment synchroDialog = new ButtonsDialogFragment();
                synchroDialog.setFragmentLayoutAndType(R.layout.launch_synchro_dialog, 1);
                startDialogFragment(synchroDialog);
                return true;
            case R.id.app_information_option:
                Intent intent = new Intent(this, InformationActivity.class);
                startActivity(intent);
                return true;
            case R.id.app_settings_option:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void doOverviewRefresh() {
        if (communicationManager != null) {
            // Restarts the connection the same way the connection screen does, with the current
            // player name.
            communicationManager.stopCommunication();
            startCommunication();

            if (communicationManager.isConnected()) {
                Log.d("Communication", "connected");
            } else {
                Log.d("Communication", "not connected");
            }
        }
    }

    public void onRefresh() {

        if (communicationManager != null) {
            communicationManager.stopCommunication();
            // With a manager in place, the existing connection is restarted; with none, a new
            // connection thread starts instead.
            communicationManager.restartCommunication();
        } else {
            startCommunication();
        }

    }

    private void doOverviewDisconnect() {
        Log.d("Disconnect", "Stop communication and return to connection fragment");

        if (communicationManager != null) {
            // The connection is stopped before the connection screen is shown; nothing happens
            // without a manager.
            communicationManager.stopCommunication();
            showFragment(GamePlayMode.CONNECT);
        }
    }

    private void startDialogFragment(DialogFragment dialog) {
        // Show the Alert dialog to choose external modes
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Any dialog still tagged "dialog" is removed in the same transaction, so at most one of
        // these dialogs is open.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        // Create and show the dialog.
        dialog.show(fragmentTransaction, "dialog");
    }

    /**
     * Dialog fragment showing three mode buttons
     */
    public static class ButtonsDialogFragment extends DialogFragment {

        /**
         * Built in onCreate from the fragment's arguments, so it reports the dialog type it was
         * created with.
         */
        protected View.OnClickListener buttonClickListener;
        protected int fragmentLayoutId;
        protected int fragmentType;

        public ButtonsDialogFragment() {
            // Empty constructor required for DialogFragment
        }

        /**
         * Must be called before the dialog is shown, because onCreate reads both values back from
         * the arguments.
         */
        public void setFragmentLayoutAndType(int layoutId, int type) {
            fragmentLayoutId = layoutId;
            fragmentType = type;
            // Kept in the arguments, which a recreated dialog gets back.
            Bundle arguments = new Bundle();
            arguments.putInt("layoutId", layoutId);
            arguments.putInt("type", type);
            setArguments(arguments);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragmentLayoutId = getArguments().getInt("layoutId");
            fragmentType = getArguments().getInt("type");
            buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GamePlayActivity) getActivity()).onButtonInDialogClicked(
                            fragmentType, Integer.parseInt((String) v.getTag()));
                    getDialog().dismiss();
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(fragmentLayoutId, container, false);
            // The inflated layout must contain all three mode button ids, because each one gets
            // the shared listener.
            int resId[] = {R.id.mode_0_button, R.id.mode_1_button, R.id.mode_2_button};
            for (int i=0; i< 3; i++) {
                Button button = (Button) view.findViewById(resId[i]);
                button.setOnClickListener(buttonClickListener);
            }
            return view;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled
    }

}
