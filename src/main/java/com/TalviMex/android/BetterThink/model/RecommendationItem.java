package com.TalviMex.android.BetterThink.model;

/**
 * A recommended test or zone shown on the dashboard (HomeFragment fills it from `mySkils`,
 * ChallengeZoneFactory builds the Challenge Zone row, ScheduleAdapter and its click helpers read
 * it). Where the readers use another name than the writers, the getter reads the writer's field
 * (startable is downloadVisible, taken is takeTestVisible).
 */
public class RecommendationItem {
    private int type;
    private String url;
    private int level;
    private int status;
    private String count;
    private String title;
    private String day;
    private String month;
    private String testId;
    private String language;
    private int category;
    private String description;
    private String testName;
    private String date;
    private String text;
    private String categoryId;
    private String catName;
    private int mock;
    private int header;
    private String analysisLink;
    private int lang;
    private int handle;
    private boolean resumable;
    private boolean downloadVisible = true;
    private boolean downloading;
    private boolean takeTestVisible;
    private int progress;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The row's status line: the server's `text` (never null). */
    public String getStatus() {
        return text == null ? "" : text;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestId() {
        return testId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /** The test's name, or the title of a row built in the app. */
    public String getName() {
        return testName != null ? testName : title;
    }

    public String getHeaderText() {
        return getName();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date != null ? date : day;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getMainCatId() {
        return categoryId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getMainCatName() {
        return catName;
    }

    public void setMock(int mock) {
        this.mock = mock;
    }

    public int getMockFlag() {
        return mock;
    }

    public int getIsMock() {
        return mock;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public int getIsHeader() {
        return header;
    }

    public void setAnalysisLink(String analysisLink) {
        this.analysisLink = analysisLink;
    }

    /** The page of the row: its analysis link, else its url. */
    public String getLink() {
        return analysisLink != null ? analysisLink : url;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getLang() {
        return lang;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }

    /** 1 when "Take Test" opens the test (a handled test), else its web page. */
    public int getItemType() {
        return handle;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    /** A test not saved on the device yet: the row offers its download. */
    public void setStartable(boolean startable) {
        this.downloadVisible = startable;
    }

    /** A test saved on the device: the row offers Take Test (Resume or Upload once begun). */
    public void setTaken(boolean taken) {
        this.takeTestVisible = taken;
    }

    public void setDownloadVisible(boolean downloadVisible) {
        this.downloadVisible = downloadVisible;
    }

    public boolean isDownloadVisible() {
        return downloadVisible;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setTakeTestVisible(boolean takeTestVisible) {
        this.takeTestVisible = takeTestVisible;
    }

    public boolean isTakeTestVisible() {
        return takeTestVisible;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
