/*
 * Holds one process-wide instance of each app service and returns it through a static getter typed
 * as the service interface. Every instance is created eagerly when the class is first initialized,
 * and the fields are final. As a result, every caller shares the same state, such as the
 * recognizer's client or the player's media state. The getter names differ from the implementing
 * classes; for example, getRecognizerManager returns the AudioRecognizer.
 */
package norravio.android.dada.manager;

import norravio.android.dada.manager.callback.FileTaskHandler;
import norravio.android.dada.manager.callback.LocalFileStore;
import norravio.android.dada.manager.callback.RecordPlayerView;
import norravio.android.dada.manager.service.ConfigService;
import norravio.android.dada.manager.service.KnowledgeService;
import norravio.android.dada.manager.service.OnlineMatchService;
import norravio.android.dada.manager.service.StatisticsService;
import norravio.android.dada.manager.service.SubjectService;
import norravio.android.dada.manager.message.MessageSender;

public class ManagerProvider {

    private static final MessageSender messageSender = new MessageCenter();
    private static final SubjectService subjectService = new SubjectManagerImpl();
    private static final OnlineMatchService onlineMatchService = new RoomTransaction();
    private static final KnowledgeService knowledgeService = new KnowledgeProgressProvider();
    private static final StatisticsService statisticsService = new StatisticRepository();
    /**
     * The same AudioRecognizer serves every caller, so a recognition started from one screen can
     * be stopped or released from another.
     */
    private static final FileTaskHandler fileTaskHandler = new AudioRecognizer();
    private static final FileCacheManager fileCacheManager = new FileCacheManager();
    private static final RecordPlayerView recordPlayerView = new VoicePlayer();
    private static final AppConfigManager configService = new AppConfigManager();

    public static MessageSender getMessageSender() {
        return messageSender;
    }

    public static SubjectService getSubjectService() {
        return subjectService;
    }

    public static FileTaskHandler getRecognizerManager() {
        return fileTaskHandler;
    }

    public static LocalFileStore getFileManager() {
        return fileCacheManager;
    }

    public static RecordPlayerView getPlayerManager() {
        return recordPlayerView;
    }

    public static OnlineMatchService getTransactionManager() {
        return onlineMatchService;
    }

    public static KnowledgeService getKnowledgeService() {
        return knowledgeService;
    }

    public static StatisticsService getStatisticManager() {
        return statisticsService;
    }

    public static ConfigService getConfigService() {
        return configService;
    }
}
