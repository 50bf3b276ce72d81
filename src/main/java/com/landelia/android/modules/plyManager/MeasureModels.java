/*
 * Nested plain classes mirror one measurement JSON document: Root leads through model3d_notes,
 * default_model3d and notes to a list of Note objects, each holding its kind, its value as text
 * and its Vertex points. The list fields start empty, so a document without them still yields
 * empty lists.
 */
package com.landelia.android.modules.plyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生在模型上的测量标注（WebSocket 7 号消息的 json）
 */
public class MeasureModels {

    public static class Root {
        public String model3d_doc_version;
        public Model3dNotes model3d_notes;
    }

    public static class Model3dNotes {
        public DefaultModel3d default_model3d;
    }

    public static class DefaultModel3d {
        public Notes notes;
    }

    public static class Notes {
        public List<Note> default_author = new ArrayList<>();
    }

    /**
     * note_type: "distance", "angle" or "ThreeFiveEyes"; note_data is the measured value as text.
     */
    public static class Note {
        public String note_type;
        public String note_data;
        public List<Vertex> vertex = new ArrayList<>();
    }

    public static class Vertex {
        public float x;
        public float y;
        public float z;
    }
}
