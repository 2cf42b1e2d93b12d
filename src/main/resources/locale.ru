Back: Назад
Quit: Выход
Search: Поиск
View Detail: Подробно
