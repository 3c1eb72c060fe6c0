package norravio.android.dada.model;

public class ChartModel {
    public String day;
    public int value;

    public ChartModel(String day, int value) {
        this.day = day;
        this.value = value;
    }

    public ChartModel() {}
}
