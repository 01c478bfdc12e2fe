package unnamed;

/** Events of the toolbar search view. */
public interface SearchCallback {
    void onOpen();

    void onClose();

    void onTextChange(String newText);

    void onSubmit(String query);
}
