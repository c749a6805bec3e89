package sex.model;

/**
 * Support message; owner 1 is the user, any other the support team. data holds the list when
 * this object is the response wrapper.
 */
public class Ticket {
    private Ticket[] data;
    private String ticket_title;
    private String ticket_description;
    private Integer ticket_owner;
    private Long create_at;

    public Ticket[] getData() {
        return data;
    }

    public String getTicket_title() {
        return ticket_title;
    }

    public String getTicket_description() {
        return ticket_description;
    }

    public void setTicket_description(String ticket_description) {
        this.ticket_description = ticket_description;
    }

    public Integer getTicket_owner() {
        return ticket_owner;
    }

    public void setTicket_owner(Integer ticket_owner) {
        this.ticket_owner = ticket_owner;
    }

    public Long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Long create_at) {
        this.create_at = create_at;
    }

    /**
     * The support team's greeting that opens the conversation, from the handshake's default
     * message.
     */
    public static Ticket welcome(Handshake handshake) {
        // create_at stays null, so the greeting carries no time of its own.
        Ticket ticket = new Ticket();
        // Any owner but 1 is the support team, so 0 makes the greeting theirs.
        ticket.setTicket_owner(0);
        // A null handshake still yields a greeting ticket, only with no text.
        ticket.setTicket_description(handshake != null ? handshake.getMessages_default() : null);
        return ticket;
    }
}
