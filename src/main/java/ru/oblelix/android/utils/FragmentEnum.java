package ru.oblelix.android.utils;

/**
 * ID stage в файле разметки c фрагментами
 */
public enum FragmentEnum {
    Main("main_stage"),
    SideMenu("sidemenu_stage");

    /**
     * id stage в файле разметки
     */
    private final String stageId;

    /**
     * конструктор
     * @param stageId - id стейджа в файле разметки
     */
    FragmentEnum(String stageId) {
        this.stageId = stageId;
    }

    /**
     * получить id stage
     * @return - id стейджа в файле разметки
     */
    public String getStageId() {
        return stageId;
    }
}
