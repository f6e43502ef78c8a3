-- Source of src/main/assets/qsh_db, the database that DataBaseHelper.createDataBase copies on the
-- first start. tools/android-res.sh builds it with sqlite3 into the assets that aapt packs.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE listNames (_id integer primary key autoincrement, name text not null, date text not null,
  items text not null, position integer not null default 0, itemsJson text not null default '[]');
CREATE TABLE items_en (name text primary key not null, category integer not null, price text not null,
  type text not null, barcode text, price_type integer not null default 0, cat_name text not null default 0);
CREATE TABLE items_ru (name text primary key not null, category integer not null, price text not null,
  type text not null, barcode text, price_type integer not null default 0, cat_name text not null default 0);
CREATE TABLE categories_en (_id integer not null primary key autoincrement, name text not null unique,
  color integer not null, position integer not null default 0);
CREATE TABLE categories_ru (_id integer not null primary key autoincrement, name text not null unique,
  color integer not null, position integer not null default 0);
INSERT INTO categories_en (name, color, position) VALUES
  ('Meat and fish', -14122823, 1), ('Grocery', -1671647, 2), ('Accessories and beauty', -932850, 3),
  ('Fruits and vegetables', -14242208, 4), ('Snacks and candies', -1618885, 5), ('category 1', -7453779, 6),
  ('category 2', -13350562, 7), ('No category', 1358954495, 8);
INSERT INTO categories_ru (name, color, position) VALUES
  ('Рыба и мясо', -14122823, 1), ('Бакалея', -1671647, 2), ('Косметика и аксессуары', -932850, 3),
  ('Овощи и фрукты', -14242208, 4), ('Молочные продукты', -1618885, 5), ('категория 1', -7453779, 6),
  ('категория 2', -13350562, 7), ('Без категории', 1358954495, 8);
-- The history holds the starter list's items (R.string.items_test), as it holds every item added to a list.
INSERT INTO items_en (name, category, price, type, price_type, cat_name) VALUES
  ('Chicken', 1, '5.5', 'pcs', 0, 'Meat and fish'), ('Bread', 2, '1.2', 'pcs', 0, 'Grocery'),
  ('Soap', 3, '0.8', 'pcs', 0, 'Accessories and beauty'), ('Apples', 4, '2.0', 'pcs', 0, 'Fruits and vegetables'),
  ('Chocolate', 5, '1.5', 'pcs', 0, 'Snacks and candies');
PRAGMA user_version = 6;
