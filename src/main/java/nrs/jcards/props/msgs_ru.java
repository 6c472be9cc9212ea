/*
 * Supplies Russian texts for the program's messages as a ListResourceBundle keyed by dotted
 * message names. ResourceBundle.getBundle picks the class by its _ru suffix, calls getContents to
 * load the key-value pairs into its own lookup table, and then answers getString or getObject
 * calls from that table. Many values are java.text.MessageFormat patterns whose numbered
 * placeholders are filled by the caller, so each key and its argument order must agree with the
 * other locales' bundles for the same key.
 */
package nrs.jcards.props;

import java.util.ListResourceBundle;

/**
 * The class name is what makes the lookup work: getBundle builds candidate names by appending the
 * locale suffix to the base name, so a request for nrs.jcards.props.msgs in locale ru, or in ru_RU
 * when no more specific bundle exists, resolves to this class. It must stay public with a public
 * no-argument constructor, here the implicit one, so it can be created by reflection. A key not
 * found here goes to the parent bundle, if getBundle linked one; if none holds it, getString
 * throws MissingResourceException rather than returning null.
 */
public class msgs_ru extends ListResourceBundle {

    /**
     * Each row is a two-element key and value pair; ListResourceBundle throws NullPointerException
     * while loading if either is null, and row order does not affect lookup. Placeholders use
     * MessageFormat syntax: formatting csv.parse.error with 12 and Name fills row 12 and field
     * Name into the text, while {0,date} renders a java.util.Date in the locale's default date
     * style. A doubled apostrophe, as in search.found, prints one literal apostrophe, so
     * formatting it with abc shows 'abc'; a lone apostrophe would instead open quoted text and
     * hide the placeholder. Escaped newlines split a message into separate lines.
     */
    private static final Object[][] contents = {
        {"are.you.sure", "Вы уверены?"}, //$NON-NLS-1$
        {"bad.url", "Неверный URL"}, //$NON-NLS-1$
        {"calc.error", "Вычислительная ошибка"}, //$NON-NLS-1$
        {"cannot.create.field", "Не могу создать поле"}, //$NON-NLS-1$
        {"cannot.delete", "Не могу удалить"}, //$NON-NLS-1$
        {"cannot.delete.msg", "Не могу удалить это поле, поскольку тогда поле типа boolean станет первым"}, //$NON-NLS-1$
        {"cannot.display.url", "Не могу отобразить URL {0}"}, //$NON-NLS-1$
        {"cannot.export.cats", "Не могу экспортировать категории"}, //$NON-NLS-1$
        {"cannot.export.csv", "Не могу экспортировать CSV-файл"}, //$NON-NLS-1$
        {"cannot.export.html", "Не могу создать HTML-файл"}, //$NON-NLS-1$
        {"cannot.export.xml", "Не могу создать XML-файл"}, //$NON-NLS-1$
        {"cannot.find", "Не могу найти файл"}, //$NON-NLS-1$
        {"cannot.import.csv", "Не могу импортировать CSV-файл"}, //$NON-NLS-1$
        {"cannot.move", "Не могу переместить это поле"}, //$NON-NLS-1$
        {"cannot.move.msg", "Не могу переместить это поле, поскольку тогда поле типа boolean станет первым"}, //$NON-NLS-1$
        {"cannot.open", "Не могу открыть"}, //$NON-NLS-1$
        {"cannot.open.file", "Не могу открыть {0}"}, //$NON-NLS-1$
        {"cannot.print", "Не могу напечатать"}, //$NON-NLS-1$
        {"cannot.save", "Не могу сохранить в {0}"}, //$NON-NLS-1$
        {"category.in.use", "Категория используется полем {0}"}, //$NON-NLS-1$
        {"category.updated", "Название категории изменено"}, //$NON-NLS-1$
        {"confirm", "Подтвердить"}, //$NON-NLS-1$
        {"confirm.delete", "Подтвердить удаление"}, //$NON-NLS-1$
        {"continue.save", "Продолжить сохранение?"}, //$NON-NLS-1$
        {"copy.clip", "Скопировано в буфер обмена"}, //$NON-NLS-1$
        {"copy.error", "Не могу скопировать карточку"}, //$NON-NLS-1$
        {"counter.in.use", "Счётчик используется полем {0}"}, //$NON-NLS-1$
        {"counter.updated", "Счётчик изменён"}, //$NON-NLS-1$
        {"csv.parse.error", "Ошибка считывания CSV-файла: строка {0,number,integer}, поле {1}"}, //$NON-NLS-1$
        {"csv.read.failed", "Ошибка чтения CSV-файла"}, //$NON-NLS-1$
        {"csv.select", "Выберите CSV-файл"}, //$NON-NLS-1$
        {"csv.too.many.fields", "Слишком много полей в строке {0,number,integer}"}, //$NON-NLS-1$
        {"data.save", "Сохранить изменения {0}?"}, //$NON-NLS-1$
        {"db.created", "Создан(о,а,ы) {0,date}"}, //$NON-NLS-1$
        {"db.fields", "Поля БД={0,number,integer}"}, //$NON-NLS-1$
        {"db.modified", "Изменен(о,а,ы) {0,date}"}, //$NON-NLS-1$
        {"db.recs", "DB records={0,number,integer}"}, //$NON-NLS-1$
        {"default.type.mismatch", "Значение по умолчанию не соответствует типу поля"}, //$NON-NLS-1$
        {"empty.file", "Пустой файл"}, //$NON-NLS-1$
        {"enter.calc", "Введите вычисление"}, //$NON-NLS-1$
        {"eof", "Достигнут конец файла"}, //$NON-NLS-1$
        {"error", "Ошибка"}, //$NON-NLS-1$
		{"error.message", "Не могу найти нужное сообщение"}, //$NON-NLS-1$
        {"error.open", "Ошибка при открытии файла"}, //$NON-NLS-1$
        {"errorfile", "Ощибка при загрузке файла"}, //$NON-NLS-1$
        {"exported", "Экспортировано"}, //$NON-NLS-1$
        {"exported.to", "Экспортировано в {0}"}, //$NON-NLS-1$
        {"field.already.exists", "Поле уже существует"}, //$NON-NLS-1$
        {"field.end", "Конец поля не найден"}, //$NON-NLS-1$
        {"field.in.calc", "Поле используется при вычислении поляя {0}"}, //$NON-NLS-1$
        {"field.name.null", "Нулевое название поля"}, //$NON-NLS-1$
        {"field.no.exist", "Поле {0} не существует"}, //$NON-NLS-1$
        {"field.no.num", "Поле {0} не является числовым или вычисляемым"}, //$NON-NLS-1$
        {"field.unknown", "Неизвестный токен: {0}"}, //$NON-NLS-1$
        {"field.updated", "Поле изменено"}, //$NON-NLS-1$
        {"file.enc", "Файл зашифрован"}, //$NON-NLS-1$
        {"file.error", "Ошибка при открытии файла"}, //$NON-NLS-1$
        {"file.exists", "Файл существует. Переписать?"}, //$NON-NLS-1$
        {"file.select", "Выберите Файл"}, //$NON-NLS-1$
        {"file.unenc", "Файл незашифрован"}, //$NON-NLS-1$
        {"found", "Найдено {0,number,integer} записей"}, //$NON-NLS-1$
        {"found.all", "Найдены все записи"}, //$NON-NLS-1$
        {"incorrect.calc", "Неверное вычисление"}, //$NON-NLS-1$
        {"incorrect.date", "Неверная дата"}, //$NON-NLS-1$
        {"incorrect.default", "Неверное значение по умолчанию"}, //$NON-NLS-1$
        {"incorrect.password", "Неверный пароль"}, //$NON-NLS-1$
        {"incorrect.value", "Неверное Значение"}, //$NON-NLS-1$
        {"incorrect.value.date", "{0} не является датой. Правильный формат: {1}"}, //$NON-NLS-1$
        {"incorrect.value.double", "{0} не является полем типа double"}, //$NON-NLS-1$
        {"incorrect.value.int", "{0} не является полем типа integer"}, //$NON-NLS-1$
        {"invalid.date.format", "Неверный формат даты"}, //$NON-NLS-1$
        {"invalid.file", "Неверный файл"}, //$NON-NLS-1$
        {"invalid.image", "Указанный файл образа неверен"}, //$NON-NLS-1$
        {"invalid.search", "Неверный поиск: {0}"}, //$NON-NLS-1$
        {"item.edit", "Редактировать элемент"}, //$NON-NLS-1$
        {"item.new", "Новый элемент"}, //$NON-NLS-1$
        {"item.rename", "Переименовать элемент ''{0}'' to"}, //$NON-NLS-1$
        {"jdk.print.bug", "Существует баг (6633656) в JDK в случае использования CUPS.\nОбойти баг можно - убедитесь, что у всех принтеров настроена ориентация печати."}, //$NON-NLS-1$
        {"mandatory.field", "Обязательное поле"}, //$NON-NLS-1$
        {"mandatory.field.msg", "{0} является обязательным"}, //$NON-NLS-1$
        {"missing.password", "Не могу расшифровать файл без пароля"}, //$NON-NLS-1$
        {"new.category", "Новая категория"}, //$NON-NLS-1$
        {"new.counter", "Новый счетчик"}, //$NON-NLS-1$
        {"new.counter.name", "Название нового счетчика"}, //$NON-NLS-1$
        {"new.name", "Новое имя"}, //$NON-NLS-1$
        {"no.browser", "Не могу найти веб-броузер. Пожалуйста, укажите таковой в настройках."}, //$NON-NLS-1$
        {"no.calc", "Не вычисление"}, //$NON-NLS-1$
        {"no.cards", "Не найден элемент Cards"}, //$NON-NLS-1$
        {"no.cards.def", "Нет заданныъ карточек"}, //$NON-NLS-1$
        {"no.cards.found", "Не найдено карточек"}, //$NON-NLS-1$
        {"no.cats", "Не заданы категории"}, //$NON-NLS-1$
        {"no.data", "Нет данных"}, //$NON-NLS-1$
        {"no.data.export", "Нечего экспортировать"}, //$NON-NLS-1$
        {"no.data.file", "Нет данных в файле"}, //$NON-NLS-1$
        {"no.data.save", "Нет данных для сохранения"}, //$NON-NLS-1$
        {"no.date.numeric", "Не найдено полей числового типа или типа даты"}, //$NON-NLS-1$
        {"no.dbdef", "Не найден элемент DBDef"}, //$NON-NLS-1$
        {"no.fields", "Поля не найдены"}, //$NON-NLS-1$
        {"no.fields.def", "Не заданы поля"}, //$NON-NLS-1$
        {"no.fields.def.msg", "Файл CSV или база данных должны иметь заданные поля."}, //$NON-NLS-1$
        {"no.file", "Файл не существует"}, //$NON-NLS-1$
		{"no.password", "No Password"}, //$NON-NLS-1$
        {"no.stat.fields", "Нет числовых полей или полей типа дата"}, //$NON-NLS-1$
        {"nocardsdef", "Нет заданных карточек"}, //$NON-NLS-1$
        {"not.jcards.file", "Не файл JCards"}, //$NON-NLS-1$
        {"not.text.field", "Поиск/замена возможны только в текстовых полях"}, //$NON-NLS-1$
        {"not.unique", "Не уникально"}, //$NON-NLS-1$
        {"null.category", "Нулевая категория"}, //$NON-NLS-1$
        {"null.counter", "Нулевой счетчик"}, //$NON-NLS-1$
        {"null.entry", "Нулевой элемент"}, //$NON-NLS-1$
        {"null.increment", "Нулевой инкремент"}, //$NON-NLS-1$
        {"null.value", "Нулевое значение"}, //$NON-NLS-1$
        {"open.file", "Открыть файл"}, //$NON-NLS-1$
        {"opened", "Открыл {0}. Прочитано(а) {1,number,integer} записей(ь,и)."}, //$NON-NLS-1$
        {"overwrite", "Переписать {0}?"}, //$NON-NLS-1$
        {"overwrite.existing", "Переписать существующий файл?"}, //$NON-NLS-1$
        {"pass.cleared", "Пароль очищен"}, //$NON-NLS-1$
        {"pass.no.match", "Пароли не совпадают"}, //$NON-NLS-1$
        {"pass.updated", "Пароль изменён"}, //$NON-NLS-1$
        {"printed.card", "Распечатал карточку"}, //$NON-NLS-1$
        {"printed.table", "Таблица напечатана"}, //$NON-NLS-1$
        {"props.save.failed", "Ошибка при сохранении настроек"}, //$NON-NLS-1$
        {"remove.new.lines", "Удалить новые строки"}, //$NON-NLS-1$
        {"repeat.search", "Повторить поиск?"}, //$NON-NLS-1$
        {"same.field.text.delim", "Разделители полей и текста не могут совпадать."}, //$NON-NLS-1$
        {"save.changes", "Сохранить изменения?"}, //$NON-NLS-1$
        {"save.to", "Сохранить в файл"}, //$NON-NLS-1$
        {"saved", "Сохранено"}, //$NON-NLS-1$
        {"saved.to" , "Сохранено в {0}"}, //$NON-NLS-1$
        {"search.found", "Найдено ''{0}''. Нажмите Enter чтобы продолжить поиск."}, //$NON-NLS-1$
        {"search.not.found", "Не могу найти ''{0}''"}, //$NON-NLS-1$
        {"select.category", "Выберите категорию"}, //$NON-NLS-1$
        {"select.counter", "Выберите счетчик"}, //$NON-NLS-1$
        {"show.help", "Отображаю помощь в веб-броузере"}, //$NON-NLS-1$
        {"show.tutorial", "Отображаю учебник в веб-броузере"}, //$NON-NLS-1$
        {"stats", "{0} статистика"}, //$NON-NLS-1$
        {"stats.avg", "Среднее = {0,number}"}, //$NON-NLS-1$
        {"stats.db", "Статистика БД"}, //$NON-NLS-1$
        {"stats.earliest", "Ранний = {0}"}, //$NON-NLS-1$
        {"stats.latest", "Latest = {0}"}, //$NON-NLS-1$
        {"stats.max", "Максимум = {0,number}"}, //$NON-NLS-1$
        {"stats.median", "Среднее = {0}"}, //$NON-NLS-1$
        {"stats.min", "Минимум = {0,number}"}, //$NON-NLS-1$
        {"stats.total", "Всего = {0,number}"}, //$NON-NLS-1$
        {"table.entry.updated", "Запись изменена"}, //$NON-NLS-1$
        {"unknown.error", "Неизвестная ошибка"}, //$NON-NLS-1$
        {"url", "URL"}, //$NON-NLS-1$
        {"val.incr.num", "Значение и инкремент должны быть числами"}, //$NON-NLS-1$
        {"version5.file", "Вы собираетесь сохранить файл JCards версии 5.\nСохранение в v5 сохранит совместимость с JCards v5 но может привести к потери некоторых свойств."}, //$NON-NLS-1$
        {"warning", "Предупреждение"}, //$NON-NLS-1$
        {"welcome", "Добро пожаловать в JCards v{0}"}, //$NON-NLS-1$
        {"zero.increment", "Инкремент не может равняться нулю"}, //$NON-NLS-1$
    };

    /**
     * Called by the ListResourceBundle machinery rather than by application code: the first lookup
     * on a bundle instance invokes it and stores the pairs in an internal map, and later getString
     * calls consult only that map. Because this loading happens lazily on first access, a bad row
     * such as a null key or value fails then, not when the class itself is loaded, so the error
     * shows up at the first message lookup for this locale.
     */
    @Override
    protected Object[][] getContents() {
        // Returns the static table itself rather than building a new array, so every instance of
        // this bundle reads the same rows. Since the base class reads the table only once per
        // instance, a cached bundle keeps the texts it loaded until ResourceBundle.clearCache or a
        // fresh getBundle call creates a new instance.
        return contents;
    }
}
