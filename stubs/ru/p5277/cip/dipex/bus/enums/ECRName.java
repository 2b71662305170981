// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus.enums;

import c5277_interfaces.enums.ELang;

/** The labels of the configuration form, one text for each ELang in its order. */
public enum ECRName {
    TRIGGERS("Triggers", "Триггеры"),
    TRIGGER("Trigger", "Триггер"),
    TR_DEVICE("Device", "Устройство"),
    TR_MEASURE("Measure", "Измерение"),
    TR_CONDITION("Condition", "Условие"),
    TR_VALUE("Value", "Значение"),
    TR_COMMAND("Command", "Команда"),
    TR_PWM("PWM", "ШИМ");

    private final String[] texts;

    ECRName(String... _texts) {
        texts = _texts;
    }

    public String getText(ELang _lang) {
        return texts[_lang.ordinal()];
    }
}
