-- The answers that the question screens list, one row an answer. answer_type picks the list:
-- 'Yes' and 'No' follow a question's Yes/No answer, 'All' is the list of a question without one.
CREATE TABLE answer (
    answer_id INTEGER PRIMARY KEY,
    question_id INTEGER NOT NULL,
    answer_type TEXT NOT NULL,
    answer_en TEXT NOT NULL,
    answer_bn TEXT NOT NULL
);
INSERT INTO answer VALUES (1, 1, 'Yes', 'From factory management', 'কারখানা কর্তৃপক্ষের কাছ থেকে');
INSERT INTO answer VALUES (2, 1, 'Yes', 'From co-workers', 'সহকর্মীদের কাছ থেকে');
INSERT INTO answer VALUES (3, 1, 'Yes', 'From posters and leaflets', 'পোস্টার ও লিফলেট থেকে');
INSERT INTO answer VALUES (4, 1, 'Yes', 'From meetings and trainings', 'সভা ও প্রশিক্ষণ থেকে');
INSERT INTO answer VALUES (5, 1, 'No', 'Nobody told me about it', 'কেউ আমাকে এ বিষয়ে জানায়নি');
INSERT INTO answer VALUES (6, 1, 'No', 'I was not present when it was shared', 'জানানোর সময় আমি উপস্থিত ছিলাম না');
INSERT INTO answer VALUES (7, 1, 'No', 'I did not understand the information', 'আমি তথ্যটি বুঝতে পারিনি');
INSERT INTO answer VALUES (8, 2, 'Yes', 'Training', 'প্রশিক্ষণ');
INSERT INTO answer VALUES (9, 2, 'Yes', 'Committee meetings', 'কমিটির সভা');
INSERT INTO answer VALUES (10, 2, 'Yes', 'Awareness sessions', 'সচেতনতা সেশন');
INSERT INTO answer VALUES (11, 2, 'No', 'I was not invited', 'আমাকে আমন্ত্রণ জানানো হয়নি');
INSERT INTO answer VALUES (12, 2, 'No', 'I had no time', 'আমার সময় ছিল না');
INSERT INTO answer VALUES (13, 2, 'No', 'I was not interested', 'আমি আগ্রহী ছিলাম না');
INSERT INTO answer VALUES (14, 3, 'All', 'Information on workers'' rights', 'শ্রমিক অধিকার বিষয়ক তথ্য');
INSERT INTO answer VALUES (15, 3, 'All', 'Health and safety information', 'স্বাস্থ্য ও নিরাপত্তা বিষয়ক তথ্য');
INSERT INTO answer VALUES (16, 3, 'All', 'How to raise a complaint', 'কীভাবে অভিযোগ জানাতে হয়');
INSERT INTO answer VALUES (17, 3, 'All', 'Committee meetings', 'কমিটির সভা');
INSERT INTO answer VALUES (18, 4, 'Yes', 'Workers'' rights', 'শ্রমিক অধিকার');
INSERT INTO answer VALUES (19, 4, 'Yes', 'Health and safety', 'স্বাস্থ্য ও নিরাপত্তা');
INSERT INTO answer VALUES (20, 4, 'Yes', 'Wages and benefits', 'মজুরি ও সুবিধা');
INSERT INTO answer VALUES (21, 4, 'No', 'I am not confident enough', 'আমার যথেষ্ট আত্মবিশ্বাস নেই');
INSERT INTO answer VALUES (22, 4, 'No', 'I had no opportunity', 'আমার সুযোগ হয়নি');
INSERT INTO answer VALUES (23, 4, 'No', 'Nobody asked me', 'কেউ আমার কাছে জানতে চায়নি');
INSERT INTO answer VALUES (24, 5, 'All', 'Family members', 'পরিবারের সদস্যদের সাথে');
INSERT INTO answer VALUES (25, 5, 'All', 'Co-workers', 'সহকর্মীদের সাথে');
INSERT INTO answer VALUES (26, 5, 'All', 'Neighbours and friends', 'প্রতিবেশী ও বন্ধুদের সাথে');
INSERT INTO answer VALUES (27, 6, 'All', 'Factory management', 'কারখানা কর্তৃপক্ষ');
INSERT INTO answer VALUES (28, 6, 'All', 'Participation committee members', 'অংশগ্রহণকারী কমিটির সদস্য');
INSERT INTO answer VALUES (29, 6, 'All', 'Co-workers', 'সহকর্মী');
INSERT INTO answer VALUES (30, 6, 'All', 'Project staff', 'প্রকল্প কর্মী');
INSERT INTO answer VALUES (31, 7, 'All', 'Meetings', 'সভা');
INSERT INTO answer VALUES (32, 7, 'All', 'Training', 'প্রশিক্ষণ');
INSERT INTO answer VALUES (33, 7, 'All', 'Posters and leaflets', 'পোস্টার ও লিফলেট');
INSERT INTO answer VALUES (34, 7, 'All', 'Mobile phone and SMS', 'মোবাইল ফোন ও এসএমএস');
