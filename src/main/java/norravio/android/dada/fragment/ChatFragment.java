/*
 * Runs the chat-room screen of an online match. onViewCreated reads the match, wires the list and
 * input panel, starts the room in ChatMsgService and registers as its listener. Incoming messages
 * arrive through consume. Normal messages are appended and the latest question is tracked. System
 * events are mapped onto input-panel states, list-item states, audio and a celebration overlay.
 * Answers go out through sendAnswer, which uploads a recording first when there is one. Several
 * fields are package-visible, and the scroll and animation listeners receive this fragment.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.adapter.MessageAdapter;
import norravio.android.dada.api.server.ApiServerManager;
import norravio.android.dada.api.server.RequestException;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.model.api.FileUploadReportBody;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.api.FileUploadUrlResponse;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.model.msg.extra.SystemExtra;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.model.msg.type.QuestionType;
import norravio.android.dada.model.msg.wrapper.MsgWrapper;
import norravio.android.dada.service.ChatMsgService;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.widget.ChatInputEditText;
import norravio.android.dada.widget.ChatInputPanel;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 聊天室：主持人和成员的消息列表，下面是作答区
 */
public class ChatFragment extends BaseFragment implements MessageConsumer {
    private static final String ARG_MATCH = "match";
    private static final String ARG_KNOWLEDGE_IDS = "knowledge_ids";
    private static final String ARG_LEVEL = "level";

    /**
     * When true, each added message scrolls the list to the bottom.
     */
    public boolean autoScroll = true;
    boolean animationEnded = true;
    boolean animating;
    boolean busy;
    View overlayView;
    RecyclerView recyclerView;
    /**
     * Shared with MessageAdapter. Each change is followed by a notify call on the adapter, as add
     * and setState do.
     */
    final List<MsgWrapper> items = new ArrayList<>();
    boolean scrolledToBottom = true;

    private OnlineMatch match;
    private MessageAdapter adapter;
    private ChatInputPanel inputPanel;
    /** 正在作答的题 */
    private NormalExtra currentQuestion;

    /**
     * level is read back with -1 as the default, and the knowledge ids go to
     * ChatMsgService.startRoom unchanged.
     */
    public static ChatFragment newInstance(OnlineMatch match, ArrayList<String> knowledgeIds, int level) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH, match);
        args.putStringArrayList(ARG_KNOWLEDGE_IDS, knowledgeIds);
        args.putInt(ARG_LEVEL, level);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later method relies on match being set here. loadMore also runs its own null
        // check.
        match = (OnlineMatch) requireArguments().getSerializable(ARG_MATCH);
        overlayView = view.findViewById(R.id.overlay);
        recyclerView = view.findViewById(R.id.chat_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // setListener returns the adapter, and the adapter reports to this fragment.
        adapter = new MessageAdapter(items).setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));

        inputPanel = view.findViewById(R.id.input_panel);
        inputPanel.setRoomId(match.room_id);
        // The panel starts locked and hidden until a system event enables input or shows choices.
        inputPanel.resetInput(ChatInputEditText.LOCKED_NO_ANSWER);
        inputPanel.hideAll();
        // Typed or chosen answers are sent; the second callback argument is ignored.
        inputPanel.setOnSendMessageListener((answer, e) -> sendAnswer(answer));
        // The start button asks the service to begin; mode and text are not used.
        inputPanel.setOnEmceeBeginListener((mode, text) -> ChatMsgService.requestStart(requireContext()));
        // Assist input carries an empty recording list, so uploadRecording fails at once and the
        // text is sent without an attachment.
        inputPanel.setOnAssistInputListener(text -> sendAnswer(Pair.create(text, new ArrayList<>())));

        // The current room and the single-mode flag are set before the room service starts.
        SubjectManager.getInstance().setCurrentRoom(match);
        PrefsHelper.setFlag(match.singleMode);
        ChatMsgService.startRoom(requireContext(), match, requireArguments().getInt(ARG_LEVEL, -1),
                requireArguments().getStringArrayList(ARG_KNOWLEDGE_IDS));
        // Registered after the room starts and unregistered in onDestroyView, so consume gets
        // messages only while this view exists.
        ChatMsgService.registerListener(this);
        // In group mode a non-owner asks to enter. The owner sends nothing here and gets the start
        // button when ROOM_SHOW_BEGIN_BUTTON_BEFORE arrives.
        if (match.singleMode) {
            // 单人学习不用等人，直接开始
            ChatMsgService.requestStart(requireContext());
        } else if (!ManagerProvider.getFileManager().isCurrentUser(match.ownerId)) {
            MsgCenter.sendRequestEnterRoomMessage(match.room_id);
        }
    }

    @Override
    public void onDestroyView() {
        ChatMsgService.unregisterListener(this);
        super.onDestroyView();
    }

    /** 发出自己的作答（文字或选项），录了音的带上录音 */
    private void sendAnswer(Pair<String, List<File>> answer) {
        NormalMsg msg = MsgCenter.newNormalMsg();
        NormalExtra extra = new NormalExtra();
        extra.uid = msg.uid;
        extra.nick_name = SubjectManager.getInstance().getNickName();
        extra.avatar = SubjectManager.getInstance().getAvatar();
        extra.data = answer.first;
        // question_answered is true only while a question is open. Then its knowledge id, question
        // id and type are copied, so the answer is tied to that question.
        extra.question_answered = currentQuestion != null;
        if (currentQuestion != null) {
            extra.knowledge_id = currentQuestion.knowledge_id;
            extra.question_id = currentQuestion.question_id;
            extra.question_type = currentQuestion.question_type;
        }
        msg.extra = extra;
        // send runs once: after a successful upload with the attachment id and signature filled
        // in, or on any upload error without them. The deliberate error for no recording or single
        // mode counts as an upload error.
        uploadRecording(answer.second)
                .subscribe(upload -> {
                    extra.attachmentId = upload.first;
                    extra.attachSign = upload.second;
                    send(msg);
                }, throwable -> send(msg));
        // The input is locked as soon as the answer leaves, without waiting for the upload or the
        // send result.
        if (currentQuestion != null) {
            inputPanel.resetInput(ChatInputEditText.LOCKED_ANSWERED);
            inputPanel.hideAll();
        }
    }

    private void send(NormalMsg msg) {
        // A failed send is shown through DisplayUtils.showError; success needs no further action.
        ManagerProvider.getMessageSender().sendMessage(match.room_id, msg, (success, error) -> {
            if (error != null) {
                DisplayUtils.showError(error);
            }
        });
    }

    /**
     * 把录音合成一个 WAV 上传为房间的附件：申请上传地址、上传、报告完成。给出附件 id 和房间成员可用的签名；
     * 没有录音时不发出结果
     */
    private Observable<Pair<String, String>> uploadRecording(List<File> recordings) {
        // The error is the signal for sendAnswer to send the message without an attachment.
        if (recordings == null || recordings.isEmpty() || match.singleMode) {
            return Observable.error(new IllegalStateException());
        }
        // A timestamp in the cache-file name gives each merge its own file.
        File merged = new File(requireContext().getCacheDir(), "answer_" + System.currentTimeMillis() + ".wav");
        // A copy of the list is merged, so later changes to the caller's list do not affect the
        // upload.
        List<File> files = new ArrayList<>(recordings);
        return Observable.<File>create(emitter -> DisplayUtils.mergeFiles(files, merged, (file, e) -> {
            // A null file from mergeFiles ends the chain with that error; otherwise exactly one
            // file is emitted.
            if (file == null) {
                emitter.onError(e);
            } else {
                emitter.onNext(file);
                emitter.onComplete();
            }
        })).flatMap(file -> ApiServerManager.get().getApiServer()
                .getFileUploadUrl(new FileUploadUrlBody("audio/wav", file.getName(), match.room_id))
                .map(resp -> {
                    FileUploadUrlResponse url = resp.payload;
                    RequestBody body = RequestBody.create(MediaType.parse("audio/wav"), file);
                    // The PUT goes through a fresh OkHttpClient without the interceptor, so no
                    // Authorization header is sent and a non-2xx status is turned into
                    // RequestException here. try-with-resources closes the response.
                    try (Response response = new OkHttpClient().newCall(
                            new Request.Builder().url(url.upload_url).put(body).build()).execute()) {
                        if (!response.isSuccessful()) {
                            throw new RequestException(response.code(), null, response.message());
                        }
                    }
                    return url;
                }))
                .flatMap(url -> ApiServerManager.get().getApiServer()
                        .fileUploadReport(url.id, new FileUploadReportBody(url.private_sign))
                        .map(resp -> Pair.create(url.id, url.chatroom_sign)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** 滑到底时补上服务器上有、列表里还没有的消息 */
    void loadMore() {
        // Does nothing in single mode or before onViewCreated has set match.
        if (match == null || match.singleMode) {
            return;
        }
        ManagerProvider.getTransactionManager().loadMessages(match.room_id, true)
                .subscribe(page -> {
                    for (BaseMsg msg : page.first) {
                        if (indexOf(msg.getId()) < 0) {
                            consume(msg);
                        }
                    }
                }, throwable -> DisplayUtils.logException(new Exception(throwable)));
    }

    private int indexOf(String msgId) {
        // Linear scan by message id, run for each incoming normal message, so the cost grows with
        // the list.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).msg.getId(), msgId)) {
                return i;
            }
        }
        return -1;
    }

    // ---------- 收消息 ----------

    @Override
    public void consume(BaseMsg msg) {
        // Messages that arrive after the view is gone are dropped.
        if (getView() == null) {
            return;
        }
        if (msg instanceof NormalMsg) {
            onNormalMsg((NormalMsg) msg);
        } else if (msg instanceof SystemMsg && ((SystemMsg) msg).extra != null) {
            onSystemMsg((SystemMsg) msg);
        }
    }

    private void onNormalMsg(NormalMsg msg) {
        // A message whose id is already listed is dropped, so a message received both live and
        // from loadMore appears once.
        if (msg.extra == null || indexOf(msg.getId()) >= 0) {
            return;
        }
        add(msg);
        NormalExtra extra = msg.extra;
        // Each question replaces currentQuestion. Choice questions unlock option buttons, one per
        // entry in extra.option. Other question types wait for ENABLE_EDIT_INPUT.
        if (extra.is_question) {
            currentQuestion = extra;
            if (extra.question_type == QuestionType.SINGLE_CHOICE || extra.question_type == QuestionType.MULTIPLE_CHOICE) {
                inputPanel.setLockedType(ChatInputEditText.LOCKED_SELECT_OPTION);
                inputPanel.showChoices(extra.option.size(), extra.question_type == QuestionType.SINGLE_CHOICE
                        ? ChatInputPanel.MODE_CHOICE_SINGLE : ChatInputPanel.MODE_CHOICE_MULTI);
                inputPanel.setSendButtonVisibility(View.VISIBLE);
            }
        }
    }

    private void add(BaseMsg msg) {
        items.add(MsgWrapper.create(msg));
        // The insert is reported at the last index before the scroll, so the adapter already knows
        // the new position.
        adapter.notifyItemInserted(items.size() - 1);
        if (autoScroll) {
            recyclerView.scrollToPosition(items.size() - 1);
        }
    }

    private void onSystemMsg(SystemMsg msg) {
        SystemExtra extra = msg.extra;
        switch (extra.event_type) {
            case EventType.NOTIFY_COUNT_DOWN:
                // A missing or non-numeric value gives a countdown of 0.
                inputPanel.setCountDown(parseInt(extra.data));
                break;
            case EventType.ENABLE_EDIT_INPUT:
                inputPanel.restoreInput();
                inputPanel.showVoiceRecord();
                inputPanel.setSendButtonVisibility(View.VISIBLE);
                break;
            case EventType.FORBID_EDIT_INPUT:
                inputPanel.autoSubmit();
                inputPanel.resetInput(ChatInputEditText.LOCKED_NO_ANSWER);
                break;
            case EventType.FORBID_SELECT_CHOICE:
                inputPanel.autoSubmit();
                inputPanel.hideAll();
                // After this, answers go out with question_answered false until the next question
                // arrives.
                currentQuestion = null;
                break;
            case EventType.ROOM_SHOW_BEGIN_BUTTON_BEFORE:
                // Only the room owner gets the start button.
                if (ManagerProvider.getFileManager().isCurrentUser(match.ownerId)) {
                    inputPanel.showStartEmcee(getString(R.string.room_start_learn), ChatInputPanel.MODE_CHOICE_SINGLE);
                }
                break;
            case EventType.ROOM_SKIP_CURRENT:
                inputPanel.showSkipButton();
                break;
            case EventType.ROOM_HIDE_SKIP_CURRENT:
                inputPanel.showSendButton();
                break;
            case EventType.ROOM_HIDE_REFERENCE_ANSWER:
                // Here data holds a message id. An unknown id gives -1, which setState ignores.
                setState(indexOf(extra.data), MsgWrapper.STATE_HIDDEN_REFERENCE_ANSWER);
                break;
            case EventType.HIDE_SPECIAL_KNOWLEDGE:
            case EventType.SHOW_SPECIAL_KNOWLEDGE:
                // Here data holds a knowledge id. Every knowledge message with that id is hidden
                // or shown.
                for (int i = 0; i < items.size(); i++) {
                    BaseMsg item = items.get(i).msg;
                    // The extra of a listed NormalMsg is never null, because onNormalMsg only adds
                    // messages that have one.
                    if (item instanceof NormalMsg && ((NormalMsg) item).extra.is_knowledge
                            && TextUtils.equals(((NormalMsg) item).extra.knowledge_id, extra.data)) {
                        setState(i, extra.event_type == EventType.HIDE_SPECIAL_KNOWLEDGE
                                ? MsgWrapper.STATE_HIDDEN_KNOWLEDGE : MsgWrapper.STATE_SHOW);
                    }
                }
                break;
            case EventType.PLAY_BACKGROUND:
                ManagerProvider.getPlayerManager().finish();
                break;
            case EventType.STOP_BACKGROUND:
                ManagerProvider.getPlayerManager().prepare();
                break;
            case EventType.SHOW_CELEBRATE:
                overlayView.setVisibility(View.VISIBLE);
                // The overlay is shown fully opaque and fades to transparent over 1500 ms.
                // HideOnEndListener gets this fragment for the end of the animation.
                overlayView.setAlpha(1f);
                overlayView.animate().alpha(0f).setDuration(1500).setListener(new HideOnEndListener(this));
                break;
            case EventType.ROOM_INTERNAL_ERROR:
                ToastUtils.showToast(R.string.error_internal);
                // An internal room error shows a toast and closes the hosting activity.
                DisplayUtils.finishActivity(requireActivity());
                break;
            case EventType.USER_ENTER_ROOM:
            case EventType.ROOM_USER_EXIT:
                // Enter and exit events are listed only when data is not empty.
                if (!TextUtils.isEmpty(extra.data)) {
                    add(msg);
                }
                break;
            default:
                break;
        }
    }

    private void setState(int position, int state) {
        // Negative positions from a failed lookup are ignored.
        if (position >= 0) {
            items.get(position).setMsgState(state);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Integer.parseInt also throws NumberFormatException on null, so null gives 0 as well.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
