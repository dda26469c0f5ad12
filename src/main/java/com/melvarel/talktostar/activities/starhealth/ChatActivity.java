/*
 * Runs a one-to-one chat screen between the selected member and a doctor over a socket connection.
 * Outgoing text, typing signals, history requests and end requests go out through static
 * SocketConnection calls. Replies come back as local broadcasts handled by one receiver, which
 * changes the shared message list and tells the adapter which rows changed. Older history is paged
 * in from the top in steps of 10, guarded by a loading flag and the server's total count.
 * Attachments come from camera or picker results, are compressed when they are images, tagged with
 * a document type chosen in a dialog, uploaded through the presenter, then announced on the
 * socket.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.ChatAdapter;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.models.Document;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.ChatPresenter;
import com.melvarel.talktostar.presenters.UploadPresenter;
import com.melvarel.talktostar.utilities.CompressImageFile;
import com.melvarel.talktostar.utilities.FileDatas;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.ChatView;
import com.melvarel.talktostar.views.UploadView;

import java.io.File;
import java.util.ArrayList;

public class ChatActivity extends BaseActivity implements ChatView, UploadView {
    private RecyclerView recyclerViewChat;
    private FloatingActionButton fabSend;
    private EditText editMessage;
    /**
     * Backing list shared with the adapter. History pages are inserted at index 0 and live
     * messages are appended at the end, so index 0 holds the oldest loaded message.
     */
    private ArrayList<ChatMessage> messageArrayList = new ArrayList<>();
    private ChatAdapter chatAdapter;
    /**
     * Offset sent with each history request. It is 0 for the first load and is raised by 10 in the
     * scroll listener before each paged request.
     */
    private int offset = 0;
    /**
     * Set true when a history request goes out. It is cleared only when a CHAT_MESSAGE broadcast
     * arrives with status "1" and a non-null list, which stops the scroll listener from sending
     * duplicate page requests meanwhile.
     */
    private boolean loading = false;
    /**
     * Total message count from the last history response. It is kept as a string and parsed with
     * Integer.valueOf when paging, so it must hold digits.
     */
    private String totalCount = "0";
    Dialog alertDialog;
    private TextView txtWaiting;
    private TextView txtTyping;
    private TextView txtEndChat;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout frameLayout;
    private BottomSheetBehavior sheetBehavior;
    private LinearLayout layoutGallery;
    private LinearLayout layoutCamera;
    private LinearLayout layoutDocuments;
    private RelativeLayout layoutBottom;
    private ProgressBar progressBar;
    private ImageView imgAttach;
    private Dialog imgProgressDialog;
    private TextView textViewMessage;
    private ProgressBar imgProgressBar;
    private TextView uploadCountTextView;
    private ChatPresenter chatPresenter;
    private UploadPresenter uploadPresenter;
    private BroadcastReceiver receiver;
    private ArrayList<SpinnerPreset> documentTypesArray = new ArrayList<>();
    /**
     * Keys passed to closeChatByDoctor to choose which heading its dialog shows.
     */
    private String CLOSE_CHAT = "close_chat";
    private String EXPIRED_CHAT = "expired_Chat";
    /**
     * Path of the attachment waiting for a document type. It is set in onActivityResult and read
     * when a type is tapped in showDocumentTypesDialog.
     */
    private String filePaths = "";
    private LinearLayout layoutArrowBack;
    /**
     * Stays true until the first paged (scroll=true) history response arrives. Only that response
     * scrolls the list to the bottom.
     */
    private boolean isFirstLoading = true;
    /**
     * Created along with the activity, so its callbacks run on the thread that built it. It
     * schedules the typing-end runnable.
     */
    private Handler handler = new Handler();
    private Dialog alertDialogEndChat;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SocketConnection.chatEndTyping();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as the chat window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chat);
        initViews();
        initControls();
        // Builds the upload progress dialog before any picker result can need it.
        setDialogUpload();
        // Fetches document types up front so the type dialog has entries by the time a file is
        // chosen. Until onDocumentTypeSuccess runs, the list is empty.
        uploadPresenter.fetchDocumentTypes();
        if(!TextUtils.isEmpty(Session.getChatDoctorName()))
            setToolBar(getResources().getString(R.string.chat_with)+" "+Session.getChatDoctorName());
        else
            setToolBar(getResources().getString(R.string.chat_with_doctor));
        // The receiver is registered before setDatas sends its request, so the history broadcast
        // that answers it is handled.
        registerReceivers();
        setDatas();
        // No receiver id means the doctor has not accepted yet. Input stays disabled until the
        // CHAT_REQUEST_ACCEPTED broadcast enables it.
        if(TextUtils.isEmpty(Session.getChatReceiverId())){
            txtWaiting.setVisibility(View.VISIBLE);
            editMessage.setEnabled(false);
            fabSend.setEnabled(false);
        }
        // When this has to connect, the later socket-connected broadcast re-announces the member
        // and loads history if the list is still empty.
        if(!SocketConnection.isConnected())
            SocketConnection.connect();
        // When opened from chat history, the waiting state is overridden and input is enabled
        // whatever the receiver id holds.
        if(getIntent().hasExtra("from_chat_history")) {
            setToolBar(getResources().getString(R.string.chat_with) + " " + Session.getChatDoctorName());
            txtWaiting.setVisibility(View.GONE);
            editMessage.setEnabled(true);
            fabSend.setEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-announces the selected member each time the screen comes back, but only when the base
        // class reports a live connection.
        if(isSocketConnection())
            SocketConnection.changeStarHealthMember(Session.getSelectedUserId());
    }

    /**
     * Requests one history page at the current offset with scroll=false, and marks loading so the
     * scroll listener holds off. It does nothing without a receiver id.
     */
    private void setDatas(){
        if(!TextUtils.isEmpty(Session.getChatReceiverId())) {
            loading = true;
            SocketConnection.fetchChatThread(Session.getChatBroadCastId(),
                    Session.getChatReceiverId(), String.valueOf(offset), false);
        }
    }

    private void initViews() {
        txtEndChat = findViewById(R.id.txtEndChat);
        recyclerViewChat = findViewById(R.id.recyclerViewChat);
        recyclerViewChat.setLayoutManager(new LinearLayoutManager(this));
        fabSend = findViewById(R.id.fabSend);
        editMessage = findViewById(R.id.editMessage);
        txtWaiting = findViewById(R.id.txtWaiting);
        txtTyping = findViewById(R.id.txtTyping);
        coordinatorLayout = findViewById(R.id.cordinatorLayout);
        frameLayout = coordinatorLayout.findViewById(R.id.frameLayoutContent);
        // The attachment sheet starts hidden. The attach icon expands it and each option hides it
        // again.
        sheetBehavior = BottomSheetBehavior.from(frameLayout);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        imgAttach = findViewById(R.id.imgAttach);
        layoutGallery = findViewById(R.id.layoutGallery);
        layoutCamera = findViewById(R.id.layoutCamera);
        layoutDocuments = findViewById(R.id.layoutDocuments);
        layoutBottom = findViewById(R.id.layoutBottom);
        progressBar = findViewById(R.id.progressBar);
        layoutArrowBack = findViewById(R.id.layoutArrowBack);
        layoutArrowBack.setVisibility(View.GONE);
        // The arrow is hidden above, yet it keeps a listener that restarts the dashboard as a new
        // task and closes this screen.
        findViewById(R.id.layoutArrowBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatActivity.this, DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
        if(Build.VERSION.SDK_INT >= 11){
            // A bottom edge that moves up means the list shrank from below, as when the soft
            // keyboard opens. After 100 ms the list scrolls to the last item so the newest message
            // stays in view.
            recyclerViewChat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bottom < oldBottom) {
                        recyclerViewChat.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerViewChat.smoothScrollToPosition(
                                        recyclerViewChat.getAdapter().getItemCount() - 1);
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    private void initControls(){
        txtEndChat.setVisibility(View.VISIBLE);
        chatPresenter = new ChatPresenter(this);
        uploadPresenter = new UploadPresenter(this);
        // Loads older history as the user nears the top of the list.
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging advances offset by 10 before fetching, so the request carries the new
                // value. The first load uses 0, the first scroll after it asks for 10, and each
                // upward trigger near the top then asks for the next 10, one page at a time. A
                // paged request sets scroll=true on the response.
                int firstVisibleItemPosition = ((LinearLayoutManager)recyclerViewChat.getLayoutManager()).findFirstVisibleItemPosition();
                // && binds tighter than ||, so the offset==0 branch fires on any scroll callback
                // whatever dy is, as long as no request is pending. Example with totalCount "25":
                // at offset 10 an upward scroll with first visible item 2 moves offset to 20 and
                // fetches; 25 >= 20 allows 30 next; then 25 >= 30 fails and paging stops.
                if (!loading && (dy < 0 && firstVisibleItemPosition <=3 && Integer.valueOf(totalCount) >= offset || offset==0)) {
                    // Without a receiver id there is no thread to page, and offset stays
                    // unchanged.
                    if(!TextUtils.isEmpty(Session.getChatReceiverId())) {
                        loading = true;
                        offset = offset + 10;
                        SocketConnection.fetchChatThread(Session.getChatBroadCastId(),
                                Session.getChatReceiverId(), String.valueOf(offset), true);
                    }
                }
            }
        });
        // The adapter wraps the same list this activity changes. Taps on a PDF or an image open
        // the viewer, with a flag saying which kind it is.
        chatAdapter = new ChatAdapter(messageArrayList, this, new ChatAdapter.ChatEventListener() {
            @Override
            public void onPdfViewTapped(String filePath) {
                startActivity(new Intent(ChatActivity.this, ChatPDFImageViewActivity.class)
                .putExtra("isChatPDF",true)
                .putExtra("filePath",filePath));
            }
            @Override
            public void onImageViewTapped(String filePath) {
                startActivity(new Intent(ChatActivity.this, ChatPDFImageViewActivity.class)
                        .putExtra("isChatPDF",false)
                        .putExtra("filePath",filePath));
            }
        });
        recyclerViewChat.setAdapter(chatAdapter);
        // Newlines are stripped before sending. The message is not added here; it reaches the list
        // only through the CHAT_MESSAGE_SEND broadcast.
        fabSend.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(editMessage.getText().toString())) {
                SocketConnection.sendChatPrivateMessage(editMessage.getText().toString().replace("\n", ""),
                        Session.getChatBroadCastId());
                editMessage.setText("");
            }
        });
        // Shows a confirmation dialog kept in alertDialog. OK sends the end request only when
        // connected and leaves the dialog open; the CHAT_END broadcast later cancels it.
        txtEndChat.setOnClickListener(view -> {
            View dialogView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.confirmation_screen, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            builder.setView(dialogView);
            Button btnOk = dialogView.findViewById(R.id.btnOk);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            TextView txtHeadData= dialogView.findViewById(R.id.txtHeadData);
            alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.show();
            txtHeadData.setText("Confirm End Chat");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkSocketConnection())
                        SocketConnection.sendChatRequestEnd();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
        });

        // Runs on every edit, including the setText("") after a send, so clearing the box also
        // signals typing.
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                checkTypingStatus();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imgAttach.setOnClickListener(view -> sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        // The camera is refused while a call is in progress and shows a toast; the other two
        // options have no such check.
        layoutCamera.setOnClickListener(view -> {
            if(!Session.getIsCalling()) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                cameraChooserIntent();
            } else
                showToast(getResources().getString(R.string.already_in_call));
        });
        // Gallery and documents open the same chooser, differing only in the boolean passed to it.
        layoutGallery.setOnClickListener(view -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            galleryChooserIntent(false);
        });
        layoutDocuments.setOnClickListener(view -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            galleryChooserIntent(true);
        });
    }

    // Signals typing and sends the typing end one second after the last keystroke
    private void checkTypingStatus() {
        // Example: keystrokes at 0, 400 and 900 ms send three start signals. Each one cancels the
        // pending end, so a single end goes out at 1900 ms.
        SocketConnection.chatStartTyping();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Lists the document types. Tapping one closes the list, shows upload progress and uploads
     * filePaths with that type's id.
     */
    private void showDocumentTypesDialog() {
        final Dialog dialog = new Dialog(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_document_type, null);
        dialog.setContentView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                if (imgProgressDialog != null) {
                    imgProgressDialog.show();
                }
                // Position i indexes documentTypesArray directly, because the adapter below wraps
                // that same list.
                chatPresenter.uploadMediaFile(filePaths, documentTypesArray.get(i).getId());
            }
        });
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // If the types have not loaded, no adapter is set, so the list has nothing to tap and no
        // upload starts.
        if (documentTypesArray != null && documentTypesArray.size() > 0) {
            ArrayAdapter<SpinnerPreset> arrayAdapter = new ArrayAdapter<>(ChatActivity.this, android.R.layout.simple_list_item_1, documentTypesArray);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            listView.setAdapter(arrayAdapter);
        }
    }

    @Override
    public void onDocumentTypeSuccess(ArrayList<SpinnerPreset> documentTypes) {
        // Replaces the list rather than merging, so a later fetch fully overrides the earlier one.
        this.documentTypesArray = documentTypes;
    }

    @Override
    public void onFetchDocumentSuccess(ArrayList<Document> documents) {

    }

    @Override
    public void onfetchChatData(ChatMessage chatMessage) {

    }

    /**
     * Builds one progress dialog that cannot be cancelled and reuses it for every upload; it is
     * dismissed only by upload success or error.
     */
    private void setDialogUpload() {
        android.app.AlertDialog.Builder builderImageUpload = new android.app.AlertDialog.Builder(this);
        View dialogUploadImage = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);
        builderImageUpload.setCancelable(false);
        builderImageUpload.setView(dialogUploadImage);
        imgProgressDialog = builderImageUpload.create();
        imgProgressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        textViewMessage = dialogUploadImage.findViewById(R.id.messageTextView);
        imgProgressBar = dialogUploadImage.findViewById(R.id.imgProgressBar);
        uploadCountTextView = dialogUploadImage.findViewById(R.id.uploadCountTextView);
        // The bar spans 0 to 100, so progressCount is treated as a percentage, matching the "%"
        // text.
        imgProgressBar.setMax(100);
    }

    @Override
    public void onUploadProgress(int progressCount) {
        imgProgressBar.setProgress(progressCount);
        uploadCountTextView.setText(progressCount +" %" );

    }

    @Override
    public void onSuccessUploadFile(ChatMessage chatMessage) {
        if(imgProgressDialog != null)
            imgProgressDialog.dismiss();
        // The uploaded message is sent as JSON over the socket for the other side, then appended
        // locally and shown as one new last row.
        if(chatMessage != null){
            SocketConnection.onFileUpload(new Gson().toJson(chatMessage));
            messageArrayList.add(chatMessage);
            chatAdapter.update(messageArrayList);
            chatAdapter.notifyItemRangeInserted(messageArrayList.size()-1,1);
            chatAdapter.notifyItemRangeChanged(messageArrayList.size()-1,1);
            recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
        }
    }

    @Override
    public void onUploadError(String message) {
        // Shows the error and closes the progress dialog, so the screen is usable again.
        showToast(message);
        if(imgProgressDialog != null)
            imgProgressDialog.dismiss();
    }

    @Override
    public void onChatError(String message) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onUploadSuccess() {

    }

    private void registerReceivers(){
        // Single entry point for socket events, switching on the broadcast action.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()){
                    case "com.tiatech.rapidresponzcph.Services.socketconnected":
                        // After a (re)connect, the member is re-announced. History is loaded only
                        // when nothing is loaded yet, so a reconnect does not prepend the first
                        // page twice.
                        SocketConnection.changeStarHealthMember(Session.getSelectedUserId());
                        if(messageArrayList == null || messageArrayList.size() == 0)
                            setDatas();
                        break;
                    // Clearing the session ids makes a later chat start in the waiting state,
                    // because onCreate checks the receiver id. The screen then returns to history,
                    // or restarts the dashboard as a fresh task.
                    case SocketService.CHAT_END:
                        Session.setChatBroadCastId("");
                        Session.setChatReceiverId("");
                        Session.setChatDoctorName("");
                        if(alertDialog != null)
                            alertDialog.cancel();
                        if(getIntent().hasExtra("from_chat_history"))
                            finish();
                        else {
                            startActivity(new Intent(ChatActivity.this, DashBoardActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        }
                        break;
                    // The server's echo of the user's own message is appended as the newest row.
                    case SocketService.CHAT_MESSAGE_SEND:
                        if(intent.hasExtra("chat_send")){
                            messageArrayList.add((ChatMessage)intent.getParcelableExtra("chat_send"));
                            chatAdapter.update(messageArrayList);
                            chatAdapter.notifyItemRangeInserted(messageArrayList.size()-1,1);
                            chatAdapter.notifyItemRangeChanged(messageArrayList.size()-1,1);
                            recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                        }
                        break;
                    // Acceptance stores the doctor's name, requests history at the current offset
                    // with scroll=false, and unlocks input.
                    case SocketService.CHAT_REQUEST_ACCEPTED:
                        if(intent.hasExtra("doctor_name")){
                            Session.setChatDoctorName(intent.getStringExtra("doctor_name"));
                            setToolBar(getResources().getString(R.string.chat_with)+" "+intent.getStringExtra("doctor_name"));
                        }
                        SocketConnection.fetchChatThread(Session.getChatBroadCastId(),
                                Session.getChatReceiverId(), String.valueOf(offset), false);
                        txtWaiting.setVisibility(View.GONE);
                        editMessage.setEnabled(true);
                        fabSend.setEnabled(true);
                        break;
                    case SocketService.CHAT_MESSAGE:
                        // Status "1" carries a history page. Status "0" means the chat expired:
                        // the session ids are cleared and the expired dialog is shown.
                        if(intent.hasExtra("status") && intent.getStringExtra("status").contentEquals("1")){
                            if(intent.hasExtra("chat_data")){
                                ArrayList<ChatMessage> messageArrayListResponse = intent.getParcelableArrayListExtra("chat_data");
                                if(messageArrayListResponse != null){
                                    // Prepending keeps older messages above newer ones, which
                                    // matches how the scroll listener pages from the top.
                                    messageArrayList.addAll(0, messageArrayListResponse);
                                    loading = false;
                                    totalCount = intent.getStringExtra("total_count");
                                    Log.d("CHATDATA", "onReceive: "+intent.getBooleanExtra("scroll",false));
                                    // Both branches notify the same inserted range and differ only
                                    // in scrolling. A non-paged response always jumps to the end;
                                    // a paged one does so only for the first page, so later pages
                                    // leave the view where it is.
                                    if(intent.getBooleanExtra("scroll",false)) {
                                        chatAdapter.notifyItemRangeInserted(0, messageArrayListResponse.size());
                                        if(isFirstLoading)
                                            recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                                        isFirstLoading = false;
                                    } else {
                                        chatAdapter.notifyItemRangeInserted(0, messageArrayListResponse.size());
                                        recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                                    }
                                }
                            }
                        } else if(intent.hasExtra("status") && intent.getStringExtra("status").contentEquals("0")){
                            Session.setChatBroadCastId("");
                            Session.setChatReceiverId("");
                            Session.setChatDoctorName("");
                            closeChatByDoctor(EXPIRED_CHAT);
                        }
                        break;
                    // A message from the doctor is appended and the list scrolls to it.
                    case SocketService.CHAT_MESSAGE_RECEIVE:
                        if(intent.hasExtra("chat_receive")){
                            messageArrayList.add((ChatMessage)intent.getParcelableExtra("chat_receive"));
                            chatAdapter.update(messageArrayList);
                            chatAdapter.notifyItemRangeInserted(messageArrayList.size()-1,1);
                            chatAdapter.notifyItemRangeChanged(messageArrayList.size()-1,1);
                            recyclerViewChat.smoothScrollToPosition(messageArrayList.size());
                        }
                        break;
                    // The doctor closed the chat, which shows a dialog that cannot be dismissed
                    // and returns to the dashboard.
                    case SocketService.CHAT_CLOSE_RECEIVE:
                        closeChatByDoctor(CLOSE_CHAT);
                        break;
                    // Start and stop signals from the other side toggle the typing indicator.
                    case SocketService.CHAT_MESSAGE_STARTTYPING:
                        txtTyping.setVisibility(View.VISIBLE);
                        break;
                    case SocketService.CHAT_MESSAGE_STOPTYPING:
                        txtTyping.setVisibility(View.GONE);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter(SocketService.CHAT_END);
        filter.addAction(SocketService.CHAT_MESSAGE_SEND);
        filter.addAction(SocketService.CHAT_REQUEST_ACCEPTED);
        filter.addAction(SocketService.CHAT_MESSAGE);
        filter.addAction(SocketService.CHAT_MESSAGE_RECEIVE);
        filter.addAction(SocketService.CHAT_CLOSE_RECEIVE);
        filter.addAction(SocketService.CHAT_MESSAGE_STARTTYPING);
        filter.addAction(SocketService.CHAT_MESSAGE_STOPTYPING);
        filter.addAction("com.tiatech.rapidresponzcph.Services.socketconnected");
        // Registered as not exported, so other apps cannot deliver these actions to it; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shows a dialog with only an OK button and no cancel. OK restarts the dashboard as a fresh
     * task and closes this screen.
     */
    private void closeChatByDoctor(String action){
        final View dialogView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.confirmation_screen, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        builder.setView(dialogView);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        TextView txtHeadData= dialogView.findViewById(R.id.txtHeadData);
        TextView txtHead= dialogView.findViewById(R.id.txtHead);
        btnCancel.setVisibility(View.GONE);
        txtHeadData.setVisibility(View.GONE);
        alertDialogEndChat = builder.create();
        alertDialogEndChat.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogEndChat.setCancelable(false);
        alertDialogEndChat.show();
        // Any other action matches neither check, so the heading keeps its layout default.
        if(action.contentEquals(CLOSE_CHAT)) {
            txtHead.setText(getResources().getString(R.string.chat_ended_by_doctor));
        }
        if(action.contentEquals(EXPIRED_CHAT)) {
            txtHead.setText(getResources().getString(R.string.chat_expired));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChatActivity.this, DashBoardActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerReceivers, so no broadcast reaches the destroyed
        // screen.
        if(receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void showErrorMessage(String message) {
        showToast(message);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open attachment sheet and leaves the screen only on a later press.
        if(sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else {
            // The call to super already closes this screen. A chat not opened from history also
            // restarts the dashboard as a fresh task.
            super.onBackPressed();
            if(getIntent().hasExtra("from_chat_history"))
                finish();
            else
                startActivity(new Intent(ChatActivity.this, DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CompressImageFile compressImageFile = new CompressImageFile();
        // -1 is Activity.RESULT_OK, so cancelled or failed pickers are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                // Camera capture: the photo path inherited from the base activity is compressed,
                // the compressed path becomes filePaths, and the original is passed to the media
                // scanner.
                case 9:
                    Log.d("starhealth", "Activity request camera");
                    Uri pictureUri = Uri.parse(mCurrentPhotoPath);
                    this.filePaths = compressImageFile.compressImage(ChatActivity.this, pictureUri.getPath());
                    File file = new File(pictureUri.getPath());
                    MediaScannerConnection.scanFile(this, new String[]{pictureUri.getPath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String s, Uri uri) {

                                }
                            });
                    // The check is made on the original capture path, not on the compressed
                    // result.
                    if (!TextUtils.isEmpty(pictureUri.getPath())) {
                        showDocumentTypesDialog();
                    }
                    break;
                // Picker result: the URI is resolved to a path and only PDF, JPEG or PNG are
                // accepted. Images are compressed first; PDFs are uploaded as they are; anything
                // else shows an invalid-file toast.
                case 10:
                    Log.d("starhealth", "Select result");
                    if (data != null) {
                        this.filePaths = FileDatas.getPath(ChatActivity.this, data.getData());
                        if(filePaths != null && Utils.getMimeType(filePaths) != null &&
                                (Utils.getMimeType(filePaths).contentEquals("application/pdf") ||
                                        Utils.getMimeType(filePaths).contentEquals("image/jpeg") ||
                                        Utils.getMimeType(filePaths).contentEquals("image/png"))) {
                            if (Utils.getMimeType(filePaths).contentEquals("image/jpeg") ||
                                    Utils.getMimeType(filePaths).contentEquals("image/png"))
                                this.filePaths = compressImageFile.compressImage(ChatActivity.this, filePaths);
                            showDocumentTypesDialog();
                        }
                        else {
                            showToast(getResources().getString(R.string.invalid_file));
                        }
                    }
                    break;
            }
        }
    }
}
