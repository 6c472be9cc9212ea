/*
 * Russian button-label bundle. getContents hands the static key/value table to ListResourceBundle,
 * which answers lookups by key. Keys ending in ".tt" hold tooltip texts beside the plain labels,
 * and a few values are still in English.
 */
package nrs.jcards.props;

import java.util.ListResourceBundle;

/**
 * Buttons labels localization file for Russian locale.
 */
public class buttons_ru extends ListResourceBundle
{

  /**
   * Returns the shared array itself, not a copy. ListResourceBundle reads it once, on the first
   * lookup, and keeps its own map afterwards.
   */
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs a key with its text. A key missing here is looked up in the parent bundle. A
   * null key or value makes loading fail, and if a key appears twice the later row replaces the
   * earlier one.
   */
  private static final Object[][] contents =
  { { "about", "О..." },
      { "add", "_Добавить" },
      { "add.tt", "Создать новую карточку" },
      { "browse", "_Обзор..." },
      { "browse.tt", "Найти в файловой системе" },
      { "cancel", "Отмена" },
      { "cat.add.tt", "Добавить новую категорию" },
      { "cat.del.tt", "Delete category item" },
      { "cat.move.down.tt", "Передвинуть категорию вниз (Alt v)" },
      { "cat.move.up.tt", "Передвинуть категорию вверх (Alt ^)" },
      { "cat.rename.tt", "Переименовать категорию" },
      { "cat.update.tt", "Update category name" },
      { "clear", "Очистить" },
      { "clear.tt", "Очистить пароль" },
      { "columns.tt", "Выбрать видимые колонки" },
      { "delete", "_Удалить" },
      { "delete.tt", "Удалить выбранную карточку" },
      { "edit", "_Изменить" },
      { "edit.tt", "Изменить выбранную карточку" },
      { "field.down.tt", "Передвинуть поле вниз" },
      { "field.up.tt", "Передвинуть поле вверх" },
      { "fields", "Поляя" },
      { "find", "Найти" },
      { "font", "Выбрать шрифт..." },
      { "gc", "GC" }, // Garbage Collector
      { "new", "Новый" },
      { "new.tt", "Создать новую базу данных" },
      { "next.tt", "Просмотреть следующую карточку (Alt &lt;-)" },
      { "no", "Нет" },
      { "ok", "ОК" },
      { "open", "Открыть" },
      { "open.tt", "Открыть существующую базу данных" },
      { "previous.tt", "Просмотреть предыдущую карточку (Alt -&gt;)" },
      { "print", "_Печать" },
      { "print.tt", "Печатать карточку" },
      { "remove", "Удалить" },
      { "rename", "Переименовать" },
      { "replace", "Заменить" },
      { "reset", "_Сбросить" },
      { "reset.tt", "Сбросить значения" },
      { "save", "Сохранить" },
      { "save.as.version5", "Сохранить как JCards v5" },
      { "save.as.version6", "Сохранить как JCards v6" },
      { "search", "Поиск" },
      { "select", "Выбрать" },
      { "sort.asc.tt", "Сортировать по возрастающей" },
      { "sort.dsc.tt", "Сортировать по убывающей" },
      { "type.tt",
          "<html>Counter and Category types are only available if already defined.&lt;br&gt;Existing fields can only be changed to String or Memo.</html>" },
      { "update", "_Изменить" },
      { "update.tt", "Обновить вычисления" },
      { "yes", "Да" },
  };
}
